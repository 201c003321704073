/*
 * Draws its image clipped to a rounded rectangle, with either all four corners rounded or only the
 * top two. setRadius stores the shape, and onDraw rebuilds the clip path on every draw.
 */
package com.bririlor.inshake.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MyImageView  extends ImageView {
    private float radius;
    private boolean onlyTopRadius;

    public MyImageView(Context context) {
        super(context);
        // Below API 18 clipPath is not supported with hardware acceleration, so each constructor
        // switches the view to a software layer on those releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setRadius(float r , boolean topRadius){
        radius = r;
        onlyTopRadius = topRadius;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // A radius of 0 is replaced by 18 and the field keeps that value, so setRadius(0, ...)
        // still gives rounded corners.
        if(radius == 0){
            radius = 18f;
        }
        Path path = new Path();
        RectF rect;

        // extending the rect below the view keeps the bottom corners square
        if(onlyTopRadius){
            rect = new RectF(0, 0, this.getWidth(), this.getHeight() + radius );
            path.addRoundRect ( rect,radius,radius, Path.Direction.CW );
        }else {
            rect = new RectF(0, 0, this.getWidth(), this.getHeight());
            path.addRoundRect(rect,radius,radius, Path.Direction.CW );
        }

        // The clip must be in place before super.onDraw, because it only affects what is painted
        // after it.
        canvas.clipPath(path);

        super.onDraw(canvas);
    }
}

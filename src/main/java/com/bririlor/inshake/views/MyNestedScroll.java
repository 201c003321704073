package com.bririlor.inshake.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * NestedScrollView that stretches a header image (up to 1.3 times) when pulled down at the top,
 * moving the inner layout along with the image's bottom edge, and springs both back on release.
 * Nothing stretches until both setters have been called.
 */
public class MyNestedScroll extends NestedScrollView {

    private static final float MAX_SCALE = 1.3f;

    private ImageView imageViewBackGround;
    private LinearLayout inner;
    private float lastY = -1;
    private float pull;

    public MyNestedScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageViewBackGround(ImageView imageViewBackGround) {
        this.imageViewBackGround = imageViewBackGround;
    }

    public void setInner(LinearLayout inner) {
        this.inner = inner;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageViewBackGround != null && inner != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // The first move only records y: the down may have gone to a row.
                    if (lastY >= 0 && getScrollY() == 0) {
                        float maxPull = imageViewBackGround.getHeight() * (MAX_SCALE - 1);
                        pull = Math.max(0, Math.min(maxPull, pull + (ev.getY() - lastY) / 2));
                        stretch(pull);
                    }
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    if (pull > 0) {
                        pull = 0;
                        imageViewBackGround.animate().scaleX(1f).scaleY(1f).setDuration(200);
                        inner.animate().translationY(0).setDuration(200);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** Scales the image around its centre, so its bottom edge moves by pull / 2. */
    private void stretch(float pull) {
        float scale = 1 + pull / Math.max(1, imageViewBackGround.getHeight());
        imageViewBackGround.setScaleX(scale);
        imageViewBackGround.setScaleY(scale);
        inner.setTranslationY(pull / 2);
    }
}

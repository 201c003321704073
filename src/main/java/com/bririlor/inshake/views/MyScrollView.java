/*
 * A nested scroll view with a pull-to-zoom header and scroll-driven header effects. When the view
 * is at the top, a downward drag enlarges the background image up to 1.3 times and nudges the
 * inner layout, and releasing animates both back. Scrolling shrinks the profile image and, past a
 * threshold, swaps an in-content filter bar for a second copy. The setters must supply these views
 * before touches or scrolls use them.
 */
package com.bririlor.inshake.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;

public class MyScrollView  extends NestedScrollView {

    private ImageView imageViewBackGround;
    private ImageView imageViewProfile;
    private RelativeLayout relativeLayoutFilter1;
    private RelativeLayout relativeLayoutFilter2;
    private ImageButton filter1;
    private ImageButton filter2;
    private TextView numberFavoritesFilter1;
    private TextView numberFavoritesFilter2;
    private int numberFavorites;

    /**
     * Bounds of inner saved at the first move of a pull; an empty rect means no pull is in
     * progress, and animation() restores inner to these bounds and empties the rect again.
     */
    private Rect normal = new Rect();
    /**
     * While false, the next move's delta counts as zero, so a y value left over from an earlier
     * gesture never makes the layout jump.
     */
    private boolean isCount = false;
    private boolean isMoveing = false;
    /**
     * Defaults to false, which makes both touch handlers return false without calling the
     * superclass, so the view does not scroll until setScrollable(true) is called.
     */
    private boolean isScrollable;
    private View inner;
    private float y;
    private int top;
    private int initTop;
    private float scaleFactorBackGround = 1.0f;
    private float scaleFactorProfile = 1.0f;
    private OnFilterClickListener mCallBackClick;
    private Context context;
    private Typeface fontRSB;
    private LinearLayout.LayoutParams lpImageViewProfile = null;
    private FrameLayout frameLayout;
    private LinearLayout linearLayout2;
    /**
     * Threshold for swapping the filter bars, computed once on the first fixRelativeFilter call
     * from the layout sizes at that moment.
     */
    private float controlScroll;
    private View.OnClickListener onClickListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setListener(OnFilterClickListener mCallBackClick){
        this.mCallBackClick = mCallBackClick;
    }

    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    public void setImageViewBackGround(ImageView imageViewBackGround , ImageView imageViewProfile ) {
        this.imageViewBackGround = imageViewBackGround;
        this.imageViewProfile = imageViewProfile;
    }

    /**
     * Looks up the count labels and buttons inside both filter bars. Only filter1 gets the shared
     * click listener here; filter2 receives it when fixRelativeFilter first shows the second bar.
     * Both buttons forward to the OnFilterClickListener, and a click with no listener set does
     * nothing.
     */
    public void setRelativeLayout(RelativeLayout relativeLayoutFilter1,
                                  RelativeLayout relativeLayoutFilter2,
                                  LinearLayout linearLayout2,
                                  int numberFavorites) {

        this.relativeLayoutFilter1 = relativeLayoutFilter1;
        this.relativeLayoutFilter2 = relativeLayoutFilter2;
        this.linearLayout2 = linearLayout2;
        this.numberFavorites = numberFavorites;

        numberFavoritesFilter1 = (TextView)relativeLayoutFilter1.findViewById(R.id.text_view_number_favorites_1);
        numberFavoritesFilter2 = (TextView)relativeLayoutFilter2.findViewById(R.id.text_view_number_favorites_2);

        filter1 = (ImageButton)relativeLayoutFilter1.findViewById(R.id.filter1);
        filter2 = (ImageButton)relativeLayoutFilter2.findViewById(R.id.filter2);


        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBackClick != null) {
                    mCallBackClick.onFilterClick();
                }
            }
        };
        filter1.setOnClickListener(onClickListener);
    }

    public void setFrameLayout(FrameLayout frameLayout){
        this.frameLayout = frameLayout;
    }

    public void setInner(LinearLayout layout) {
        inner = layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0){
            fontRSB = Typeface.createFromAsset(context.getAssets(), "raleway_semi_bold.ttf");
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // The pull effect runs before the scrollable check, so it also works while scrolling is
        // disabled; in that case && skips super.onTouchEvent entirely.
        if (inner != null) {
            commOnTouchEvent(ev);
        }
        return isScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        return isScrollable && super.onInterceptTouchEvent(ev);
    }


    /**
     * 触摸事件
     *
     * @param ev
     */
    public void commOnTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // top and initTop start at the same value, so the check in the move handler blocks
                // upward moves until a pull has raised top.
                top = initTop = imageViewBackGround.getTop();
                scaleFactorBackGround = 1.0f;
                break;
            case MotionEvent.ACTION_UP:
                isMoveing = false;
                // The next gesture's first move counts as zero, also after a drag that did not
                // pull (animation() below runs only after a pull).
                isCount = false;
                if (isNeedAnimation()) {
                    animation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("action " , "move");
                float preY = y;// 上一次的y坐标
                float nowY = ev.getY();// 时时y坐标
                int deltaY = (int) (nowY - preY);// 滑动距离

                if (!isCount) {
                    deltaY = 0; // 在这里要注意，是只准第一次为0，而不是预设值
                }
                // The return skips the isCount and y updates at the end of this case, so the next
                // move measures its delta from the last recorded y.
                if (deltaY < 0  && top <=  initTop){
                    return;
                }
                isNeedMove(); // 是否应该移动布局
                if (isMoveing) {
                    if (normal.isEmpty()) {
                        // 保持正常的布局位置
                        normal.set(inner.getLeft(), inner.getTop(),
                                inner.getRight(), inner.getBottom());
                    }
                    //drag converse 6 times
                    top += deltaY/6 ;

                    // top grows by a sixth of each move with integer division, so a 30 px move
                    // adds 5 and a 5 px move adds 0. The scale grows by deltaY/1000 per move, so a
                    // 50 px move adds 0.05, and it is clamped at 1.3. Once the scale reaches 1.3,
                    // or drops below 1 after an upward move, this block is skipped until
                    // ACTION_DOWN or animation() resets it.
                    if(scaleFactorBackGround >= 1 && scaleFactorBackGround < 1.3){

                        scaleFactorBackGround += (deltaY/1000.0) ;
                        if(scaleFactorBackGround > 1.3){
                            scaleFactorBackGround = 1.3f;
                        }

                        if(scaleFactorBackGround > 1) {
                            Log.e("set ","scale "+scaleFactorBackGround);
                            imageViewBackGround.setScaleX(scaleFactorBackGround);
                            imageViewBackGround.setScaleY(scaleFactorBackGround);
                        }

                        // The inner layout moves by a quarter of the delta, e.g. 40 px for a 160
                        // px move, but only while the scale is above 1 and below 1.29.
                        if(scaleFactorBackGround > 1 && scaleFactorBackGround <1.29){
                            inner.layout(inner.getLeft(), inner.getTop() + (deltaY/4),
                                    inner.getRight(), inner.getBottom());
                        }
                    }
                }
                isCount = true;
                y = nowY;
                break;
            default:
                break;
        }
    }

    /**
     * 回缩动画
     */
    public void animation() {
        // 开启缩放动画
        if(scaleFactorBackGround > 1 && scaleFactorBackGround <= 1.3) {
            // The view's scale is set back to 1 right after this animation starts, so the visible
            // shrink back to 1, centered on the image, comes from the animation alone; a factor of
            // 1 or less skips the animation.
            ScaleAnimation sa = new ScaleAnimation(scaleFactorBackGround, 1f, scaleFactorBackGround, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(200);
            imageViewBackGround.startAnimation(sa);
        }
        scaleFactorBackGround = 1.0f;
        imageViewBackGround.setScaleX(scaleFactorBackGround);
        imageViewBackGround.setScaleY(scaleFactorBackGround);

        // 设置回到正常的布局位置
        inner.layout(normal.left, normal.top, normal.right, normal.bottom);

        // 将标志位设回false
        normal.setEmpty();
        isCount = false;
        y = 0;
    }

    /**
     * 是否需要开启动画
     */
    public boolean isNeedAnimation() {
        return !normal.isEmpty();
    }

    /**
     * 是否需要移动布局：滚动到顶部时允许移动
     */
    public void isNeedMove() {
        // Only ever sets isMoveing to true, at scroll position 0; ACTION_UP clears it, so a pull
        // that begins at the top continues for the rest of the gesture.
        int scrollY = getScrollY();
        if (scrollY == 0) {
            isMoveing = true;
        }
        Log.e("moveing ", " " + isMoveing);
    }

    @Override
    protected void onScrollChanged(int l1, int t1, int l2, int t2)
    {
        // Each effect runs only once its views have been supplied; fixRelativeFilter also uses
        // imageViewProfile, frameLayout and linearLayout2, so these must be set before the first
        // scroll that follows setRelativeLayout.
        if(imageViewProfile != null) { reduceImageProfile(); };

        if(relativeLayoutFilter2 != null) { fixRelativeFilter(); };

        super.onScrollChanged(l1, t1, l2, t2);
    }

    private void reduceImageProfile(){

        if( getScrollY() == 0 ){
           scaleFactorProfile = 1.0f;
        }

        // The scale shrinks linearly over a distance equal to the background height plus half the
        // profile height. With heights of 400 and 200 that distance is 500: scrollY 250 gives 0.5
        // + 0.2 = 0.7, and scrollY 100 gives 1.0 after the cap. At or beyond that distance the
        // scale keeps its last value.
        float controlScroll = ( imageViewBackGround.getHeight() + imageViewProfile.getHeight()/2 );

        if( getScrollY() != 0 && getScrollY() < controlScroll ){

            scaleFactorProfile = (float) (((controlScroll - getScrollY()) / controlScroll ) + 0.2 );

            if(scaleFactorProfile > 1.0f) { scaleFactorProfile = 1.0f; }

        }

        imageViewProfile.setScaleX(scaleFactorProfile);
        imageViewProfile.setScaleY(scaleFactorProfile);
    }

    @SuppressLint("SetTextI18n")
    public void fixRelativeFilter(){

        // The layout params and the threshold are captured on the first call only. For example, a
        // 300 px frame, a 100 px layout, a 20 px bottom margin and a 40 px top margin give 300 +
        // 100 + 20 - 40 = 380.
        if(lpImageViewProfile == null) {
            lpImageViewProfile = (LinearLayout.LayoutParams) imageViewProfile.getLayoutParams();
            controlScroll = frameLayout.getHeight() + linearLayout2.getHeight() + lpImageViewProfile.bottomMargin - lpImageViewProfile.topMargin ;
        }

        if( getScrollY() <=  controlScroll ){

            // The visibility checks make the text, typeface and clickability updates run only when
            // the state changes, not on every scroll.
            if(relativeLayoutFilter1.getVisibility() != View.VISIBLE){
                relativeLayoutFilter1.setVisibility(View.VISIBLE);
                numberFavoritesFilter1.setTypeface(fontRSB);
                numberFavoritesFilter1.setText( numberFavorites + " " + getResources().getString(R.string.favorite_recipes) );
                filter1.setClickable(true);
            }
            if(relativeLayoutFilter2.getVisibility() != View.GONE) {
                relativeLayoutFilter2.setVisibility(View.GONE);
                filter2.setClickable(false);
            }
        }

        if(getScrollY() > controlScroll){

            // Past the threshold the first bar becomes INVISIBLE, so it keeps its space in the
            // layout.
            if(relativeLayoutFilter1.getVisibility() != View.INVISIBLE){
                relativeLayoutFilter1.setVisibility(View.INVISIBLE);
                filter1.setClickable(false);
            }
            if(relativeLayoutFilter2.getVisibility() != View.VISIBLE) {
                relativeLayoutFilter2.setVisibility(View.VISIBLE);
                numberFavoritesFilter2.setTypeface(fontRSB);
                numberFavoritesFilter2.setText( numberFavorites + " " + getResources().getString(R.string.favorite_recipes) );
                filter2.setClickable(true);

                filter2.setOnClickListener(onClickListener);
            }
        }

    }

    /**
     * Implemented by the host to react to a click on either filter button.
     */
    public interface OnFilterClickListener {
        void onFilterClick();
    }

}

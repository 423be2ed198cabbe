package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the SlidingMenu library (not served here): takes the activity's content, keeps a
 * menu behind it on the LEFT or RIGHT, and toggle() slides the content aside to
 * show the menu, leaving the behind offset of the content in view. There is no dragging.
 */
public class SlidingMenu extends ViewGroup {
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private View content, menu;
    private final View shadow;
    private int mode, behindOffset, shadowWidth;
    private float fadeDegree;
    private boolean showing;

    public SlidingMenu(Activity activity) {
        super(activity);
        shadow = new View(activity);
        shadow.setVisibility(INVISIBLE);
        addView(shadow);
    }

    /**
     * Any mode other than LEFT puts the menu on the right in this stub, and there is no second
     * menu, unlike the library, whose LEFT_RIGHT mode keeps a menu on each side.
     */
    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    /** Only toggle() opens the menu here, so the touch mode changes nothing. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** The menu starts this much faded and brightens as it opens. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /** Moves the activity's content view into this menu, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slideStyle argument is ignored, so the content view is always moved. The library
        // uses slideStyle to choose between sliding the content alone (SLIDING_CONTENT) and
        // sliding the whole window (SLIDING_WINDOW).
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content);
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        if (menu != null)
            removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        menu.setVisibility(INVISIBLE);
        addView(menu, 0);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        showing = !showing;
        int menuWidth = Math.max(getWidth() - behindOffset, 0);
        float x = showing ? (mode == LEFT ? menuWidth : -menuWidth) : 0;
        if (showing) {
            menu.setVisibility(VISIBLE);
            shadow.setVisibility(VISIBLE);
            menu.setAlpha(1 - fadeDegree);
            menu.animate().alpha(1);
        }
        shadow.animate().translationX(x);
        content.animate().translationX(x).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!showing) {
                    menu.setVisibility(INVISIBLE);
                    shadow.setVisibility(INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        if (content != null)
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
        if (menu != null)
            menu.measure(MeasureSpec.makeMeasureSpec(Math.max(w - behindOffset, 0), MeasureSpec.EXACTLY), hSpec);
        shadow.measure(MeasureSpec.makeMeasureSpec(shadowWidth, MeasureSpec.EXACTLY), hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (content != null)
            content.layout(0, 0, w, h);
        if (menu != null) {
            int mw = menu.getMeasuredWidth();
            if (mode == LEFT)
                menu.layout(0, 0, mw, h);
            else
                menu.layout(w - mw, 0, w, h);
        }
        if (mode == LEFT)
            shadow.layout(-shadowWidth, 0, 0, h);
        else
            shadow.layout(w, 0, w + shadowWidth, h);
    }
}

/*
 * Turns a horizontally paging PDF viewer into a vertical one. Touch events reach the parent with x
 * and y swapped and scaled to the view size, so an up or down swipe drives the pager's horizontal
 * paging; the coordinates are swapped back afterwards. The page transformer moves each page along
 * y instead of x. The scroll checks report the pager's horizontal ability as vertical.
 */
package com.pelbeza.culliganap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class VerticalViewPager extends RemotePDFViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalViewPager(Context context, String remoteURL, DownloadFile.Listener listener) {
        super(context, remoteURL, listener);
        init();
    }

    private void init() {
        // Each constructor calls init, so every instance gets the vertical transformer and no
        // overscroll effect.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static final class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View view, float position) {
            final int pageWidth = view.getWidth();
            final int pageHeight = view.getHeight();
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Example: at position 0.5 on a 1000 by 2000 page, translationX is -500 and
                // translationY is 1000, so the page sits half a page straight below.
                view.setAlpha(1);
                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);
                //set Y position to swipe in from top
                float yPosition = position * pageHeight;
                view.setTranslationY(yPosition);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports no horizontal scrolling, since paging only moves vertically.
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Vertical scroll ability is the pager's own horizontal one, because paging still scrolls
        // horizontally inside the parent.
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The second flipXY undoes the first, so the event keeps its original coordinates for any
        // later handler.
        boolean intercepted = super.onInterceptTouchEvent(flipXY(ev));
        flipXY(ev);
        return intercepted;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean onTouchEvent = super.onTouchEvent(flipXY(ev));
        flipXY(ev);
        return onTouchEvent;
    }

    private MotionEvent flipXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Example on a 1000 by 2000 view: touch (250, 1500) becomes (750, 500), and flipping again
        // gives back (250, 1500).
        float x = ev.getY() / height * width;
        float y = ev.getX() / width * height;
        ev.setLocation(x, y);
        return ev;
    }

}

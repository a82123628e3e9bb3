/*
 * Stand-in for AHBottomNavigation's AHBottomNavigationViewPager (the library is served only for the
 * old support library, whose ViewPager can't host androidx fragments): androidx's ViewPager,
 * inflatable from XML.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AHBottomNavigationViewPager extends ViewPager {

    public AHBottomNavigationViewPager(Context context) {
        super(context);
    }

    public AHBottomNavigationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

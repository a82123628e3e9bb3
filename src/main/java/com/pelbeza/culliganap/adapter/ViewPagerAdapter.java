/*
 * Builds each tab's fragment by position when the pager first asks for it. It also records which
 * page is in front each time the pager reports its primary item, so the home screen can reach the
 * visible tab.
 */
package com.pelbeza.culliganap.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelbeza.culliganap.activity.DelegationFragment;
import com.pelbeza.culliganap.activity.HomeFragment;
import com.pelbeza.culliganap.activity.MoreFragment;
import com.pelbeza.culliganap.activity.SearchFragment;

/**
 * The home screen's four tabs, in the bottom menu's order: Home, Search, Delegation, More.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Fragment currentFragment;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return SearchFragment.newInstance();
            case 2:
                return DelegationFragment.newInstance();
            // Position 3, and any position past it, gets MoreFragment. getCount keeps the pager's
            // positions within 0 to 3.
            default:
                return new MoreFragment();
        }
    }

    @Override
    public int getCount() {
        // This count must match the cases of getItem and the bottom menu's items, so adding a tab
        // means changing all three.
        return 4;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this whenever the page in front settles, so the field follows swipes and
        // tab selections.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * The page shown now; null until the pager has shown one.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}

/*
 * Stand-in for AHBottomNavigation's AHBottomNavigation view (the library is served only for the old
 * support library): a frame holding material's BottomNavigationView, which shows the tabs. A tap on
 * a tab reports its position to the OnTabSelectedListener (wasSelected true when it was already the
 * selected tab); the tab is selected when the listener returns true. Hiding and showing change the
 * view's visibility. An uncoloured bar (setColored(false), the default) is drawn on a white background;
 * a coloured bar's tab colours, the selected background and a translucent system bar are styling and
 * are not drawn.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {

    public enum TitleState {
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final BottomNavigationView navigationView;
    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private boolean colored;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        navigationView = new BottomNavigationView(context);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return tabSelectedListener == null || tabSelectedListener.onTabSelected(item.getItemId(), false);
            }
        });
        navigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(item.getItemId(), true);
                }
            }
        });
        navigationView.setBackgroundColor(Color.WHITE);
        addView(navigationView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the tabs; each tab's menu id is its position.
     */
    void setItems(List<AHBottomNavigationItem> newItems) {
        items.clear();
        items.addAll(newItems);
        Menu menu = navigationView.getMenu();
        menu.clear();
        for (int i = 0; i < items.size(); i++) {
            menu.add(Menu.NONE, i, i, items.get(i).getTitle()).setIcon(items.get(i).getDrawable());
        }
    }

    public int getItemsCount() {
        return items.size();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public void setTitleState(TitleState titleState) {
        navigationView.setLabelVisibilityMode(titleState == TitleState.ALWAYS_HIDE
                ? LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void hideBottomNavigation(boolean withAnimation) {
        setVisibility(GONE);
    }

    public void restoreBottomNavigation(boolean withAnimation) {
        setVisibility(VISIBLE);
    }

    public boolean isColored() {
        return colored;
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    public void setSelectedBackgroundVisible(boolean visible) {
    }

    public void setTranslucentNavigationEnabled(boolean enabled) {
    }
}

/*
 * Stand-in for AHBottomNavigation's AHBottomNavigationAdapter (the library is served only for the
 * old support library): reads a menu resource into tabs, one for each item in menu order, and puts
 * them on an AHBottomNavigation. Tab colours are styling and are not used.
 */
package com.aurelhubert.ahbottomnavigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigationAdapter {
    private final List<AHBottomNavigationItem> items = new ArrayList<>();

    public AHBottomNavigationAdapter(Activity activity, int menuRes) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            items.add(new AHBottomNavigationItem(String.valueOf(item.getTitle()), item.getIcon()));
        }
    }

    public void setupWithBottomNavigation(AHBottomNavigation bottomNavigation, int[] colors) {
        bottomNavigation.setItems(items);
    }
}

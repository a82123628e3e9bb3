/*
 * Tests the queue list: its counted title, filtering by search, opening the tapped invoice, and
 * refusing taps while the user's own queue is delegated away. queue() taps a count on Home and
 * builds the list it starts, row() lays the list out at a fixed size so rows exist, and tap()
 * sends a real touch to a row; the other test classes use all three. A tap hands the invoice on
 * through MySingleton.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.InvoiceDetailsActivity;
import com.pelbeza.culliganap.activity.ListActivity;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    /** Taps a count button on Home and opens the queue it starts, once its rows are in. */
    static ActivityController<ListActivity> queue(HomeScreenActivity home, int button) {
        home.findViewById(button).performClick();
        // The list is built from the intent the count tap queued; the adapter is set only once the
        // rows have arrived.
        ActivityController<ListActivity> c = Robolectric.buildActivity(ListActivity.class, HomeTest.started(ListActivity.class)).setup();
        Jobs.until(() -> ((RecyclerView) c.get().findViewById(R.id.recyclerView)).getAdapter() != null);
        return c;
    }

    /** A row of a list, laid out as on a screen. */
    static View row(RecyclerView rv, int position) {
        // Robolectric does not lay out on its own; measuring at exactly 1080 by 1800 makes the
        // layout manager create the rows, and findViewByPosition gives null for any row that does
        // not fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** A finger's tap on a row of a list. */
    static void tap(RecyclerView rv, int position) {
        View row = row(rv, position);
        // The row's centre in the list's coordinates, since getX and getY are relative to the
        // parent.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down then up at the same point 50 ms apart, sent through the RecyclerView so any touch
        // handling on the list sees the gesture, not just the row.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void queueIsCountedFiltersAndOpensTheTappedInvoice() {
        Jobs.portal();
        ActivityController<HomeScreenActivity> home = HomeTest.home("approver1", "secret1");
        ActivityController<ListActivity> c = queue(home.get(), R.id.tv_inprogess);
        ListActivity list = c.get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertEquals("In Process (2)", list.getSupportActionBar().getTitle().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("blue river", false);
        Jobs.until(() -> rv.getAdapter().getItemCount() == 1);
        tap(rv, 0);
        HomeTest.started(InvoiceDetailsActivity.class);
        // The tapped row's URN and AutoId are left in MySingleton for the details screen.
        assertEquals("URN-24-0002", MySingleton.getInstance().getUrn());
        assertEquals("5002", MySingleton.getInstance().getAutoId());
        c.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void whileTheUsersOwnQueueIsDelegatedAwayATapIsRefused() {
        Jobs.portal();
        ActivityController<HomeScreenActivity> home = HomeTest.home("approver3", "secret3");
        // Home must first record that approver3's queue is delegated before the tap is tried.
        Jobs.until(() -> (Boolean) SharedPreferencesUtils.getParam(home.get(), "isDelegated", false));
        ActivityController<ListActivity> c = queue(home.get(), R.id.tv_inprogess);
        assertEquals("In Process (1)", c.get().getSupportActionBar().getTitle().toString());
        tap(c.get().findViewById(R.id.recyclerView), 0);
        // The refusal is only a toast.
        assertEquals("you have provided approval rights to another approver", ShadowToast.getTextOfLatestToast());
        // next() drains the started activities and must find no details screen among them.
        assertNull(HomeTest.next(InvoiceDetailsActivity.class));
        c.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}

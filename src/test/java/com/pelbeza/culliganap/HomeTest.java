/*
 * Tests the home counts, the tab switching and the view as someone who delegated to the user, and
 * holds helpers the other test classes share. home() signs in, builds Home and waits until
 * page_home is shown. started() and next() search Robolectric's queue of started activities for
 * one class, and shown() reads a TextView's text by id.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Signs in and opens Home; answers once the first counts are shown. */
    static ActivityController<HomeScreenActivity> home(String user, String password) {
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, Jobs.signIn(user, password)).setup();
        // page_home may not exist yet when the first polls run, so null is checked before its
        // visibility.
        Jobs.until(() -> c.get().findViewById(R.id.page_home) != null && c.get().findViewById(R.id.page_home).getVisibility() == View.VISIBLE);
        return c;
    }

    /** The next started activity of that class (others started meanwhile, e.g. a permission request, are passed over). */
    static Intent started(Class<?> cls) {
        // Unlike next(), a missing activity fails the test and names the class.
        Intent i = next(cls);
        if (i == null) throw new AssertionError(cls.getSimpleName() + " was not started");
        return i;
    }

    static Intent next(Class<?> cls) {
        // Each getNextStartedActivity call removes that intent from the queue, so non-matching
        // intents read on the way are gone for later calls. Intents with no component, such as
        // implicit ones, never match.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        // Null once the queue is drained without a match.
        return null;
    }

    static String shown(HomeScreenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCountsAndThoseOfWhoeverDelegatedToTheUser() {
        Jobs.portal();
        ActivityController<HomeScreenActivity> c = home("approver1", "secret1");
        HomeScreenActivity a = c.get();
        // Counts arrive asynchronously; once In Process shows 2, the Completed count and the
        // circle must already hold 1 and 2.
        Jobs.until(() -> shown(a, R.id.tv_inprogess).equals("In Process (2)"));
        assertEquals("Completed (1)", shown(a, R.id.tv_completed));
        assertEquals("2", shown(a, R.id.tv_circle));
        // four tabs; picking one switches the page and the title
        BottomNavigationView tabs = (BottomNavigationView) ((ViewGroup) a.findViewById(R.id.bottom_navigation)).getChildAt(0);
        assertEquals(4, tabs.getMenu().size());
        // Item id 2 is the third tab; the pager moves to page 2 and the title to "Delegation".
        tabs.setSelectedItemId(2);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Delegation", a.getSupportActionBar().getTitle().toString());
        // Back to the first tab, where the spinner of people to view as is found.
        tabs.setSelectedItemId(0);
        // viewing as the person who delegated to this user: that person's counts and queue
        Spinner who = a.findViewById(R.id.tv_value);
        // Two entries are expected; position 1 holds the name of the person who delegated to this
        // user.
        Jobs.until(() -> who.getCount() == 2);
        assertEquals("Chloe Park", who.getItemAtPosition(1));
        // Picking that person reloads the counts as theirs: In Process falls from 2 to 1 while
        // Completed stays 1.
        who.setSelection(1);
        Jobs.until(() -> shown(a, R.id.tv_inprogess).equals("In Process (1)"));
        assertEquals("Completed (1)", shown(a, R.id.tv_completed));
        // The Completed button opens the selected person's queue, titled with the same count.
        ActivityController<ListActivity> q = QueueTest.queue(a, R.id.tv_completed);
        assertEquals("Completed (1)", q.get().getSupportActionBar().getTitle().toString());
        View row = QueueTest.row(q.get().findViewById(R.id.recyclerView), 0);
        // Row 0 is laid out so its processed-date line can be read.
        assertEquals("Date Processed : 04-11-2024 10:30", ((TextView) row.findViewById(R.id.tv_processed_date)).getText().toString());
        // The queue goes first, then Home, the reverse of how they were opened.
        q.pause().stop().destroy();
        c.pause().stop().destroy();
    }
}

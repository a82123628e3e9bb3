/*
 * Robolectric tests that drive the home screen's Delegation tab against the portal set up by
 * Jobs.portal. delegationTab signs in, taps the third bottom-navigation item and waits until the
 * stored isDelegated flag has been written. The other helpers read view visibility and text, pick
 * dates through the latest DatePickerDialog, and fill the delegate form by typing, filtering and
 * tapping the dropdown. The tests cover assigning and revoking a delegate, the effect of
 * delegation on the user's own queue, what the delegate sees, and incomplete or refused forms.
 * isDelegated lives in shared preferences and carries over between sign-ins within a test, so the
 * order of steps in each test matters.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.ListActivity;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The Delegation tab: the state the portal holds, assigning a delegate, revoking, and what delegation changes elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class DelegationTest {

    /**
     * Application context used for shadow lookups of started activities and popups, and for
     * preference reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in and taps the Delegation tab; waits for the portal's answer to delegation/user. */
    private ActivityController<HomeScreenActivity> delegationTab(String user, String password) {
        // The portal is prepared before the sign-in intent is built, and setup() runs the activity
        // through create, start and resume so its views exist.
        Jobs.portal();
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, Jobs.signIn(user, password)).setup();
        // The BottomNavigationView is the first child of the bottom_navigation container, and
        // index 2 of its menu view is the Delegation item; if the nesting or the item order
        // changes, another tab is tapped.
        BottomNavigationView tabs = (BottomNavigationView) ((ViewGroup) home.get().findViewById(R.id.bottom_navigation)).getChildAt(0);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // The answer stores isDelegated: read with either default, it then reads the same.
        Jobs.until(() -> SharedPreferencesUtils.getParam(app, "isDelegated", true).equals(SharedPreferencesUtils.getParam(app, "isDelegated", false)));
        while (shadowOf(app).getNextStartedActivity() != null) ;  // the calendar permission request
        return home;
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private static boolean shown(HomeScreenActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(HomeScreenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Uses false as the default, so a flag that was never stored reads as not delegated.
     */
    private static boolean delegated() {
        return (Boolean) SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "isDelegated", false);
    }

    /** Picks a date on the field's picker: days from today. */
    private static void pick(HomeScreenActivity a, int field, int days) {
        // Calendar.add rolls over the month and year, e.g. 7 days from the 28th of December lands
        // on the 4th of January of the next year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        a.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the month is passed through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is filled by the dialog's positive-button handler, so the test waits for that
        // text before moving on.
        Jobs.until(() -> text(a, field).length() > 0);
    }

    /** Types a name and, given a label, picks it from the list as the field filters it (by word start). */
    private void fill(HomeScreenActivity a, String name, String choose) {
        AutoCompleteTextView to = a.findViewById(R.id.et_invoices_to);
        to.setText(name);
        // Suggestions come from the portal after the text is set, so the adapter must hold at
        // least one item before filtering.
        Jobs.until(() -> to.getAdapter() != null && to.getAdapter().getCount() > 0);
        if (choose != null) {
            ((Filterable) to.getAdapter()).getFilter().filter(name);
            ListAdapter listed = to.getAdapter();
            Jobs.until(() -> listed.getCount() == 1);
            assertEquals(choose, listed.getItem(0));
            // The dropdown's ListView is taken from the latest popup window, and the test waits
            // until its rows are laid out because performItemClick needs a real row view.
            to.showDropDown();
            ListView dropDown = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
            Jobs.until(() -> dropDown.getChildCount() > 0);
            // Clicking row 0 is what records the chosen approver; the third test shows that typed
            // text alone is refused on submit.
            dropDown.performItemClick(dropDown.getChildAt(0), 0, 0);
        }
        // The start date is today and the end date a week later, so the range is always valid
        // relative to the day the test runs.
        pick(a, R.id.dp_start_date, 0);
        pick(a, R.id.dp_end_date, 7);
        ((EditText) a.findViewById(R.id.et_delegation_reason)).setText("Annual leave");
    }

    @Test
    public void delegateToAnApproverThenRevoke() {
        // This user starts with no delegation, so the form is showing and the revoke panel is
        // hidden.
        ActivityController<HomeScreenActivity> c = delegationTab("approver2", "secret2");
        HomeScreenActivity a = c.get();
        assertTrue(shown(a, R.id.ll_delegation));
        assertFalse(shown(a, R.id.ll_revoke));

        // "c" finds Alice and Chloe at the portal; the field's filter shows Chloe alone
        fill(a, "c", "Chloe Park - Level 3");
        // onCreateInputConnection fills in the EditorInfo's inputType, and masking with
        // TYPE_MASK_CLASS drops the flag bits so only the text class is compared.
        EditorInfo keyboard = new EditorInfo();
        a.findViewById(R.id.et_delegation_reason).onCreateInputConnection(keyboard);
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        a.findViewById(R.id.btn_submit).performClick();
        // Submission is answered asynchronously, so the test waits for the revoke panel before
        // checking the status and the flag.
        Jobs.until(() -> shown(a, R.id.ll_revoke));
        assertFalse(shown(a, R.id.ll_delegation));
        assertTrue(text(a, R.id.tv_delegation_status).startsWith("Your approval rights are delegated to Chloe Park from "));
        assertTrue(delegated());

        // The own queue now refuses to open an invoice.
        a.findViewById(R.id.tv_inprogess).performClick();
        // The intent is read from the application shadow; delegationTab drained the earlier
        // intents, so this one is the queue's.
        Intent queue = shadowOf(app).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), queue.getComponent().getClassName());
        ActivityController<ListActivity> lc = Robolectric.buildActivity(ListActivity.class, queue).setup();
        RecyclerView rows = lc.get().findViewById(R.id.recyclerView);
        Jobs.until(() -> rows.getChildCount() > 0);
        View row = rows.getChildAt(0);
        // A real DOWN and then UP pair, 50 ms apart and 10 px inside the first row, goes through
        // the RecyclerView's own touch handling, as a user tap would, rather than calling
        // performClick on the row.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("you have provided approval rights to another approver", ShadowToast.getTextOfLatestToast());
        // No invoice screen is started after the toast.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        lc.pause().stop().destroy();

        // Revoking brings back the form, clears the flag, and empties both the start date and the
        // recipient field; their joined text is empty only if both are.
        a.findViewById(R.id.btn_revoke).performClick();
        Jobs.until(() -> shown(a, R.id.ll_delegation));
        assertFalse(shown(a, R.id.ll_revoke));
        assertFalse(delegated());
        assertEquals("", text(a, R.id.dp_start_date) + text(a, R.id.et_invoices_to));
        c.pause().stop().destroy();
    }

    @Test
    public void theTabShowsOwnAndGivenDelegationsAndTheDelegateSeesTheDelegatorOnHome() {
        ActivityController<HomeScreenActivity> c = delegationTab("approver3", "secret3");  // seed: E1003 delegated to E1001
        // The status names the seeded delegate and the seeded range in month-day-year order.
        assertEquals("Your approval rights are delegated to Alice Moreno from 01-01-2024 to 12-31-2099", text(c.get(), R.id.tv_delegation_status));
        assertTrue(shown(c.get(), R.id.btn_revoke));
        assertFalse(shown(c.get(), R.id.ll_delegation));
        assertTrue(delegated());
        c.pause().stop().destroy();

        // A second sign-in within the same test, this time as the user who received the
        // delegation.
        c = delegationTab("approver1", "secret1");
        HomeScreenActivity a = c.get();
        Jobs.until(() -> shown(a, R.id.ll_revoke));  // isDelegated is still stored from approver3
        assertEquals("You have been given Approval Rights by Chloe Park", text(a, R.id.tv_delegation_status));
        ViewGroup given = a.findViewById(R.id.delegationListContainer);
        assertEquals(1, given.getChildCount());
        assertEquals("Chloe Park", ((TextView) given.getChildAt(0).findViewById(R.id.tv_approverName)).getText().toString());
        assertFalse(shown(a, R.id.btn_revoke));
        // The flag now reads false, because this user has given nothing away; the portal's answer
        // for this user replaced the value stored for the previous one.
        assertFalse(delegated());
        // The viewing-as spinner sits outside the home page, so it is found through page_home's
        // parent; its two entries are the user's own at position 0 and the delegator at position
        // 1.
        Spinner viewingAs = ((View) a.findViewById(R.id.page_home).getParent()).findViewById(R.id.tv_value);
        Jobs.until(() -> viewingAs.getCount() == 2);
        assertEquals("Chloe Park", viewingAs.getItemAtPosition(1));
        c.pause().stop().destroy();
    }

    @Test
    public void anUnfinishedFormIsKeptAndARefusedAssignmentShowsThePortalsError() {
        ActivityController<HomeScreenActivity> c = delegationTab("approver2", "secret2");
        HomeScreenActivity a = c.get();
        // An empty form is refused with a toast at once; the assertion follows the click with no
        // wait.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("please select all fields", ShadowToast.getTextOfLatestToast());

        fill(a, "c", "Chloe Park - Level 3");
        a.findViewById(R.id.btn_reset).performClick();  // the pick goes with the text
        // Passing null for the choice only types the name and fills the dates and the reason, so
        // nothing is picked from the list.
        fill(a, "ali", null);  // a name typed, none picked from the list
        a.findViewById(R.id.btn_submit).performClick();
        // The refusal arrives as an AlertDialog after the portal answers; until then the latest
        // dialog is the end-date picker, hence the type and isShowing checks.
        Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Select the approver to delegate to", message.getText().toString());
        // After the refusal the form stays up and the flag is unchanged.
        assertTrue(shown(a, R.id.ll_delegation));
        assertFalse(delegated());
        c.pause().stop().destroy();
    }
}

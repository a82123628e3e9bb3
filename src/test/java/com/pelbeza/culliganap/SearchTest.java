/*
 * Drives the Search tab of the home screen: each test signs in through Jobs, opens the tab, fills
 * or clears the form in ll_search_fields, and presses Search or Reset. A search with matches
 * starts SearchListActivity. The test replays that intent to build the results screen, then walks
 * from a result row to its expanded details and on to the document and audit screens. A search
 * with no matches only shows a toast. Started activities are read from the application's shared
 * queue, so openSearchTab empties it first and each check sees only what the search itself
 * started.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelbeza.culliganap.activity.AuditTrail;
import com.pelbeza.culliganap.activity.DocViewerActivity;
import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.SearchListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Search tab: the form the portal describes, the search it posts, and the results screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The application whose shadow records each activity started during the test; the checks below
     * take from that queue in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller for the home screen built in openSearchTab; close() pauses, stops and destroys it
     * after each test.
     */
    private ActivityController<HomeScreenActivity> home;
    /**
     * The search form's container; fill, pick and text look fields up in it, and its child 2 is
     * the vendor EditText.
     */
    private ViewGroup fields;

    /**
     * Runs before every test. Home must be fully set up before the tab is clicked, and the form is
     * read only once the page is shown.
     */
    @Before
    public void openSearchTab() {
        Jobs.portal();
        home = Robolectric.buildActivity(HomeScreenActivity.class, Jobs.signIn("approver1", "secret1")).setup();
        // The bottom_navigation container's first child is material's BottomNavigationView, whose
        // first child holds the tab views, so child 1 is the second tab.
        BottomNavigationView tabs = (BottomNavigationView) ((ViewGroup) home.get().findViewById(R.id.bottom_navigation)).getChildAt(0);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        Jobs.until(() -> home.get().findViewById(R.id.page).getVisibility() == View.VISIBLE);
        fields = home.get().findViewById(R.id.ll_search_fields);
        while (shadowOf(app).getNextStartedActivity() != null) ;  // the Delegation tab's calendar permission request
    }

    @After
    public void close() {
        home.pause().stop().destroy();
    }

    /** Fills the seed's form: Completed, invoice dates January to March 2024 (through the pickers), vendor "acme". */
    private void fill() {
        ((Spinner) fields.findViewById(R.id.tv_value)).setSelection(2);
        // DatePicker months are zero-based: 0 is January and 2 is March, so this sets 1 January
        // 2024 and the next line sets 31 March 2024.
        pick(R.id.startDate, 2024, 0, 1);
        pick(R.id.endDate, 2024, 2, 31);
        ((EditText) fields.getChildAt(2)).setText("acme");
    }

    /**
     * Opens a date field's picker by clicking the field, sets the date, confirms it and waits
     * until the field shows text. The click must show a DatePickerDialog, or the cast fails.
     */
    private void pick(int field, int year, int month, int day) {
        fields.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is empty until the confirmed date reaches it, so non-empty text marks the pick
        // as done.
        Jobs.until(() -> text(field).length() > 0);
    }

    /**
     * Reads a form field's current text by id; used for the date fields, which are TextViews.
     */
    private String text(int id) {
        return ((TextView) fields.findViewById(id)).getText().toString();
    }

    @Test
    public void searchOpensCountedResultsThatExpandAndOpenTheInvoicesDocumentAndAudit() {
        fill();  // only URN-24-0003 (Acme's URN-24-0007 is dated April, URN-24-0001 is in process)
        home.get().findViewById(R.id.btn_search).performClick();
        // The search answers asynchronously, so the test waits for a start to be queued. peek
        // leaves the intent in the queue for getNextStartedActivity to take.
        Jobs.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), results.getComponent().getClassName());

        // Building the results screen from the captured intent hands it exactly the extras the
        // search put there.
        ActivityController<SearchListActivity> c = Robolectric.buildActivity(SearchListActivity.class, results).setup();
        SearchListActivity list = c.get();
        // The title carries the result count, 1 for the single matching invoice.
        assertEquals("Search Results (1)", list.getSupportActionBar().getTitle().toString());
        ExpandableListView rows = list.findViewById(R.id.list);
        // Each result is one collapsed group row, so a single result gives one child.
        Jobs.until(() -> rows.getChildCount() == 1);
        assertEquals("URN : URN-24-0003", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_urn)).getText().toString());
        // Clicking the group expands it, and the list then shows the group plus its detail row, so
        // the count goes from 1 to 2.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Jobs.until(() -> rows.getChildCount() == 2);
        View details = rows.getChildAt(1);
        assertEquals("Company Name : Northwind Water Co", ((TextView) details.findViewById(R.id.tv_company_name)).getText().toString());

        // Each icon starts its screen during the click, so the intent is read without waiting;
        // both intents carry the row's URN under "urn".
        details.findViewById(R.id.iv_doc_viewer).performClick();
        Intent doc = shadowOf(app).getNextStartedActivity();
        assertEquals(DocViewerActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals("URN-24-0003", doc.getStringExtra("urn"));
        details.findViewById(R.id.iv_addit).performClick();
        Intent audit = shadowOf(app).getNextStartedActivity();
        assertEquals(AuditTrail.class.getName(), audit.getComponent().getClassName());
        assertEquals("URN-24-0003", audit.getStringExtra("urn"));
        // This controller is local to the test, so it is torn down here; close() handles only
        // Home.
        c.pause().stop().destroy();
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndOpensNoResults() {
        ((EditText) fields.getChildAt(2)).setText("no such vendor");
        home.get().findViewById(R.id.btn_search).performClick();
        Jobs.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There is no invoices", ShadowToast.getTextOfLatestToast());
        // The queue was emptied in openSearchTab, so null here means the search started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resetClearsEveryFieldIncludingThePeriod() {
        fill();
        assertEquals("01-01-2024", text(R.id.startDate));
        home.get().findViewById(R.id.btn_reset).performClick();
        Jobs.until(() -> true);
        assertEquals(0, ((Spinner) fields.findViewById(R.id.tv_value)).getSelectedItemPosition());
        // The three texts are joined, so this passes only when both dates and the vendor are all
        // empty.
        assertEquals("", text(R.id.startDate) + text(R.id.endDate) + ((EditText) fields.getChildAt(2)).getText());
    }
}

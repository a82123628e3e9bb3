/*
 * Tests invoice actions on the details screen against the portal's stored data: approving from the
 * queue, the GL-required refusal, soft and hard stops, reject with a reason and reassign through
 * the approver search. Each action runs as act(), which taps the button and confirms, then
 * answer(), which waits for the result to replace the progress dialog, then ok(). alert() always
 * re-reads the latest dialog, so each helper sees whichever dialog is showing now. invoice() looks
 * an invoice up by URN in the portal state to check what the server recorded.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelbeza.culliganap.activity.ApproverSelectionActivity;
import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.InvoiceDetailsActivity;
import com.pelbeza.culliganap.activity.ListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class InvoiceActionsTest {

    static SweetAlertDialog alert() {
        // The cast fails if the latest dialog is not a SweetAlertDialog, such as the plain dialog
        // reject opens.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the answer to replace the progress dialog, then answers its content text. */
    static String answer() {
        // alert() is fetched on each poll, so both a dialog that changes type and one that
        // replaces it are seen.
        Jobs.until(() -> alert().getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return alert().getContentText();
    }

    /** Taps the alert's Ok (or Yes). */
    static void ok() {
        // BUTTON_CONFIRM is the button the dialogs label Ok or Yes.
        alert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }

    /** Taps an action button and Yes on its confirmation. */
    static void act(Activity a, int button, String title) {
        a.findViewById(button).performClick();
        // The confirmation's title must match the action before Yes is tapped.
        assertEquals(title, alert().getTitleText());
        ok();
    }

    static JSONObject invoice(String urn) throws Exception {
        JSONArray all = PortalServer.state().getJSONArray("invoices");
        // A linear scan on the URN field; null when absent, so a chained getString then throws.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("URN").equals(urn)) return all.getJSONObject(i);
        return null;
    }

    @Test
    public void approveFromTheQueueClosesAndHomeAndQueueShowTheChange() throws Exception {
        Jobs.portal();
        ActivityController<HomeScreenActivity> home = HomeTest.home("approver1", "secret1");
        // Row 0 of the In Process queue must be URN-24-0001, since that is the invoice the
        // approval answer names.
        ActivityController<ListActivity> list = QueueTest.queue(home.get(), R.id.tv_inprogess);
        QueueTest.tap(list.get().findViewById(R.id.recyclerView), 0);
        // The tap only records the intent; the details screen is built from it by hand.
        ActivityController<InvoiceDetailsActivity> c = InvoiceDetailsTest.open(HomeTest.started(InvoiceDetailsActivity.class));
        act(c.get(), R.id.btn_approve, "Approve");
        assertEquals("Invoice URN-24-0001 approved", answer());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, alert().getAlertType());
        ok();
        // Ok on the success dialog closes the details screen.
        assertTrue(c.get().isFinishing());
        assertEquals("Completed", invoice("URN-24-0001").getString("InvoiceStatus"));
        // back to the queue, which closes itself, and Home, which reloads its counts
        list.pause().resume();
        assertTrue(list.get().isFinishing());
        home.pause().resume();
        // Home reloads on resume: In Process goes from 2 to 1 and Completed from 1 to 2.
        Jobs.until(() -> HomeTest.shown(home.get(), R.id.tv_inprogess).equals("In Process (1)"));
        assertEquals("Completed (2)", HomeTest.shown(home.get(), R.id.tv_completed));
        ActivityController<ListActivity> again = QueueTest.queue(home.get(), R.id.tv_inprogess);
        assertEquals("In Process (1)", again.get().getSupportActionBar().getTitle().toString());
        // All four are destroyed, newest first.
        for (ActivityController<?> x : new ActivityController<?>[]{again, c, list, home}) x.pause().stop().destroy();
    }

    static void post(String path, JSONObject body) throws Exception {
        // Posts straight to the portal's GL endpoints with HttpsURLConnection, leaving the app
        // out, to set up the invoice's data.
        HttpsURLConnection http = (HttpsURLConnection) new URL("https://portal.example/rest/gl/" + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits; any status other than 200 fails the setup.
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void withGlRequiredApproveIsRefusedUntilTheInvoiceHasGlLines() throws Exception {
        Jobs.portal();
        Jobs.signIn("approver1", "secret1");
        // the invoice's only GL line removed, as a GL edit does
        JSONObject urn = new JSONObject().put("invoiceurn", "URN-24-0002");
        post("glhome", urn);
        // The body is a copy of urn, because put() changes the object it is called on and would
        // add invoiceGLAutoId to the body saveGLWindow sends next.
        post("deletetempgl", new JSONObject(urn.toString()).put("invoiceGLAutoId", "3"));
        post("saveGLWindow", urn);
        ActivityController<InvoiceDetailsActivity> c = InvoiceDetailsTest.open("In Process", "URN-24-0002", "5002");
        act(c.get(), R.id.btn_approve, "Approve");
        // The refusal is a warning, and the portal still shows the invoice In Process.
        assertEquals(SweetAlertDialog.WARNING_TYPE, alert().getAlertType());
        assertEquals("GL Code is mandatory", alert().getContentText());
        assertEquals("In Process", invoice("URN-24-0002").getString("InvoiceStatus"));
        c.pause().stop().destroy();
    }

    @Test
    public void aSoftStopShowsItsMessageAndOkPostsAgainWhileAHardStopOnlyShowsIt() throws Exception {
        Jobs.portal();
        Jobs.signIn("approver1", "secret1");
        ActivityController<InvoiceDetailsActivity> c = InvoiceDetailsTest.open("In Process", "URN-24-0002", "5002");
        // A second screen on the same invoice, opened before the approval, holds data that is
        // stale afterward.
        ActivityController<InvoiceDetailsActivity> stale = InvoiceDetailsTest.open("In Process", "URN-24-0002", "5002");
        act(c.get(), R.id.btn_approve, "Approve");
        // A soft stop comes back as an error-type dialog asking to approve anyway: lines total
        // 900.00 against an amount of 980.50.
        assertEquals("GL lines total 900.00 but the invoice amount is 980.50. Approve anyway?", answer());
        assertEquals(SweetAlertDialog.ERROR_TYPE, alert().getAlertType());
        // Ok on the soft stop sends the approval again, and this time it goes through.
        ok();
        assertEquals("Invoice URN-24-0002 approved", answer());
        assertEquals("Approved", invoice("URN-24-0002").getString("approvalStatus"));
        // the same invoice, approved meanwhile, on a screen opened before
        act(stale.get(), R.id.btn_approve, "Approve");
        // A hard stop only shows its reason; Ok dismisses it and the stale screen stays open.
        assertEquals("Invoice URN-24-0002 is no longer in process (Approved)", answer());
        ok();
        assertFalse(stale.get().isFinishing());
        c.pause().stop().destroy();
        stale.pause().stop().destroy();
    }

    @Test
    public void rejectNeedsAReasonAndSendsItWithTheComment() throws Exception {
        Jobs.portal();
        Jobs.signIn("approver1", "secret1");
        ActivityController<InvoiceDetailsActivity> c = InvoiceDetailsTest.open("In Process", "URN-24-0001", "5001");
        ((TextView) c.get().findViewById(R.id.et_comments)).setText("Billed");
        // Reject opens a plain dialog of reasons whose comment box starts with the text typed on
        // the screen.
        c.get().findViewById(R.id.btn_reject).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        TextView comment = reasons.findViewById(R.id.et_comments);
        assertEquals("Billed", comment.getText().toString());
        comment.setText("Billed twice");
        Spinner spinner = reasons.findViewById(R.id.exceptionList);
        // Four entries; position 0 counts as no reason chosen, as the refusal below shows.
        assertEquals(4, spinner.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // a frame: the dialog is laid out
        // With no reason picked, the dialog stays up and the error sits on the spinner's selected
        // view.
        reasons.findViewById(R.id.button1).performClick();
        assertTrue(reasons.isShowing());
        assertEquals("Please select exception reason to reject invoice", ((TextView) spinner.getSelectedView()).getError().toString());
        // Position 2 is the reason the answer names as Duplicate invoice.
        spinner.setSelection(2);
        reasons.findViewById(R.id.button1).performClick();
        assertEquals("Invoice URN-24-0001 rejected: Duplicate invoice", answer());
        JSONObject inv = invoice("URN-24-0001");
        // The stored queueCode is checked after the reject.
        assertEquals("P002", inv.getString("queueCode"));
        JSONArray comments = inv.getJSONArray("comments");
        // The newest comment is the one edited in the dialog, not the text first typed on the
        // screen.
        assertEquals("Billed twice", comments.getJSONObject(comments.length() - 1).getString("ithComments"));
        c.pause().stop().destroy();
    }

    @Test
    public void reassignPicksAnApproverFromTheSearchAndSendsIt() throws Exception {
        Jobs.portal();
        Jobs.signIn("approver1", "secret1");
        ActivityController<InvoiceDetailsActivity> c = InvoiceDetailsTest.open("In Process", "URN-24-0001", "5001");
        InvoiceDetailsActivity a = c.get();
        // The search button starts the approver picker, which is then built from its intent by
        // hand.
        a.findViewById(R.id.searchApprover).performClick();
        Intent pick = HomeTest.started(ApproverSelectionActivity.class);
        ActivityController<ApproverSelectionActivity> s = Robolectric.buildActivity(ApproverSelectionActivity.class, pick).setup();
        ((SearchView) s.get().findViewById(R.id.searchView)).setQuery("nobody", true);
        // A query with no match only toasts; no list appears.
        Jobs.until(() -> "No approver matches 'nobody'".equals(ShadowToast.getTextOfLatestToast()));
        ((SearchView) s.get().findViewById(R.id.searchView)).setQuery("northwind", true);
        RecyclerView rv = s.get().findViewById(R.id.selection_list);
        Jobs.until(() -> rv.getAdapter() != null);
        assertEquals(2, rv.getAdapter().getItemCount());  // not the user, nor one who cannot approve
        // Picking row 0 sets the picker's result and finishes it.
        QueueTest.row(rv, 0).findViewById(R.id.mainLayout).performClick();
        assertTrue(s.get().isFinishing());
        // Robolectric does not deliver results between activities, so the picker's code and data
        // go back to the details screen with the intent that started it.
        shadowOf(a).receiveResult(pick, shadowOf(s.get()).getResultCode(), shadowOf(s.get()).getResultIntent());
        // With an approver chosen, the section showing them becomes visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout1).getVisibility());
        assertTrue(InvoiceDetailsTest.text(a.findViewById(R.id.nextApprover1)).contains("Approver\nBen Okafor\n"));
        act(a, R.id.btn_reassign, "Reassign");
        assertEquals("Invoice URN-24-0001 reassigned to Ben Okafor", answer());
        // The portal records the chosen approver as E1002.
        assertEquals("E1002", invoice("URN-24-0001").getString("assignedTo"));
        s.pause().stop().destroy();
        c.pause().stop().destroy();
    }
}

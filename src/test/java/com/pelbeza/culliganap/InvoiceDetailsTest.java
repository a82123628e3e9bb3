/*
 * Tests the invoice details screen: its content, folding sections, opening an attachment in the
 * viewer, and a completed invoice shown read-only. open() hands over the invoice as the queue
 * does, with the status in preferences and the URN and AutoId in MySingleton, then waits until the
 * page is shown. text() flattens the visible text under a view, one line per TextView, so checks
 * can match label and value pairs with contains.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeza.culliganap.activity.DocViewerActivity;
import com.pelbeza.culliganap.activity.InvoiceDetailsActivity;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailsTest {

    /** Opens an invoice as the queue does: the status the home screen saved, the URN and AutoId in the singleton. */
    static ActivityController<InvoiceDetailsActivity> open(String status, String urn, String autoId) {
        // All three values are in place before the activity is built from a bare intent that
        // carries none of them.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "status", status);
        MySingleton.getInstance().setUrn(urn);
        MySingleton.getInstance().setAutoId(autoId);
        return open(new Intent(RuntimeEnvironment.getApplication(), InvoiceDetailsActivity.class));
    }

    static ActivityController<InvoiceDetailsActivity> open(Intent intent) {
        ActivityController<InvoiceDetailsActivity> c = Robolectric.buildActivity(InvoiceDetailsActivity.class, intent).setup();
        // The page turns visible once the details have loaded, so every caller gets a filled
        // screen.
        Jobs.until(() -> c.get().findViewById(R.id.page).getVisibility() == View.VISIBLE);
        return c;
    }

    /** Every text shown under a view, one per line. */
    static String text(View v) {
        // Hidden views and whole hidden groups add nothing, so folded or gone sections drop out of
        // the text.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView is a leaf; its subclasses such as buttons and edit boxes count the same way.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            // Depth first in child order: a group holding a label then a value gives
            // "label\nvalue\n".
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        // A visible view that is neither TextView nor group gives "".
        return b.toString();
    }

    @Test
    public void detailsShowTheInvoiceAndOpenAnAttachment() {
        Jobs.portal();
        Jobs.signIn("approver1", "secret1");
        ActivityController<InvoiceDetailsActivity> c = open("In Process", "URN-24-0001", "5001");
        InvoiceDetailsActivity a = c.get();
        String page = text(a.findViewById(R.id.page));
        assertTrue(page.contains("URN : URN-24-0001\nScan Date : 03-05-2024\n"));
        assertTrue(text(a.findViewById(R.id.companyHeader)).contains("Company Name\nNorthwind Water Co\n"));
        assertTrue(text(a.findViewById(R.id.docHeader)).contains("Invoice Number\nINV-7781\n"));
        assertTrue(text(a.findViewById(R.id.invoice_description_container)).contains("Filter cartridges, first quarter"));
        assertTrue(text(a.findViewById(R.id.special_Instruction)).contains("Pay by the 15th"));
        assertTrue(text(a.findViewById(R.id.vendor)).contains("Vendor Name\nAcme Filters\n"));
        assertTrue(text(a.findViewById(R.id.nextApprover)).contains("Approver Name\nBen Okafor\n"));
        assertTrue(text(a.findViewById(R.id.businessUnit)).contains("Business Unit\nWater Treatment\n"));
        // GL lines, comment history (the unnamed system entry only counts down) and attachments
        String gl = text(a.findViewById(R.id.ll_add_gl));
        // The full GL text is passed as the failure message, so a mismatch shows what was on
        // screen.
        assertTrue(gl, gl.contains("1000-L100-600200-CC100-SC01\n1000.00\nCartridges\n") && gl.contains("250.00\nFreight\n"));
        // The count in the title and the number of rows under the history must both be 1.
        assertEquals("Workflow (1)", ((TextView) a.findViewById(R.id.title_comments_History_count)).getText().toString());
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.commentsHistory)).getChildCount());
        assertTrue(page.contains("Invoice Attachments (1)\nDocument"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout).getVisibility());
        // the arrows fold a section away and back
        View description = a.findViewById(R.id.invoice_description_child_container);
        // Two taps on the header fold the description away and back.
        a.findViewById(R.id.invoiceDescriptionText).performClick();
        assertEquals(View.GONE, description.getVisibility());
        a.findViewById(R.id.invoiceDescriptionText).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        View history = a.findViewById(R.id.commentsHistory);
        a.findViewById(R.id.title_comments_History_count).performClick();
        assertEquals(View.GONE, history.getVisibility());
        // tapping the attachment's name opens its document
        ((ViewGroup) a.findViewById(R.id.invoice_attachment_values)).getChildAt(1).findViewById(R.id.tv_document).performClick();
        // The viewer starts only after asynchronous work, so the test waits for an intent to be
        // queued.
        Jobs.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent doc = HomeTest.started(DocViewerActivity.class);
        // Only the end of the URL is checked, leaving the host out.
        assertTrue(doc.getStringExtra("imageUrl").endsWith("/docs/attachment-901.pdf"));
        ActivityController<DocViewerActivity> viewer = Robolectric.buildActivity(DocViewerActivity.class, doc).setup();
        ViewGroup content = viewer.get().findViewById(android.R.id.content);
        // The PDF pager is polled for, as it becomes the first content child only once the
        // document has been fetched.
        Jobs.until(() -> content.getChildAt(0) instanceof RemotePDFViewPager);
        viewer.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void aCompletedInvoiceIsReadOnlyWithItsStatusAndTellsTheFinalApprover() {
        Jobs.portal();
        // Here the user signs in with the email form of the login.
        Jobs.signIn("approver1@northwind.example", "secret1");
        ActivityController<InvoiceDetailsActivity> c = open("Completed", "URN-24-0003", "5003");
        InvoiceDetailsActivity a = c.get();
        // For the final approver that message is the only visible text in the section.
        assertEquals("You are the final approver for this invoice!!!\n", text(a.findViewById(R.id.nextApprover1)));
        assertEquals("Approved", ((TextView) a.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_status).getVisibility());
        // On a completed invoice the action buttons, the GL edit and the comment entry are all
        // gone.
        for (int id : new int[]{R.id.linearLayout, R.id.editGL, R.id.ll_comments}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        c.pause().stop().destroy();
    }
}

/*
 * Robolectric tests for the document viewer, printing and the audit trail, all reached from an
 * invoice's details screen or an intent. The Printer shadow stores the PrintDocumentAdapter handed
 * to PrintManager.print, so each test calls its onWrite directly with a temporary file descriptor
 * and waits for the callback. The tests check that the downloaded PDF is shown and copied byte for
 * byte to the print output, that a URL the portal cannot serve gives a toast and a failed print,
 * and that the audit trail lists an invoice's rows, including one added by a Save action. Opening
 * screens and reading intents goes through helpers in InvoiceDetailsTest, HomeTest and
 * InvoiceActionsTest.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeza.culliganap.activity.AuditTrail;
import com.pelbeza.culliganap.activity.DocViewerActivity;
import com.pelbeza.culliganap.activity.InvoiceDetailsActivity;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shadow applies to every test in the class, so any print call in DocViewerActivity reaches
 * Printer instead of the device's print service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DocumentTest.Printer.class)
public class DocumentTest {

    /** The device's print service: keeps what it was handed. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Static because the test cannot reach the shadow instance; each print call overwrites it
         * with the latest adapter.
         */
        static PrintDocumentAdapter handed;

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            handed = adapter;
            // No PrintJob is made; the tests use only the stored adapter.
            return null;
        }
    }

    @Test
    public void theDetailsMenuShowsTheDocumentAndPrintCopiesTheDownloadedFile() throws Exception {
        Jobs.portal();
        Jobs.signIn("approver1", "secret1");
        ActivityController<InvoiceDetailsActivity> details = InvoiceDetailsTest.open("In Process", "URN-24-0001", "5001");
        // The action_favorite menu item starts DocViewerActivity, whose intent HomeTest.started
        // hands back.
        shadowOf(details.get()).clickMenuItem(R.id.action_favorite);
        ActivityController<DocViewerActivity> c = Robolectric.buildActivity(DocViewerActivity.class, HomeTest.started(DocViewerActivity.class)).setup();
        ViewGroup content = c.get().findViewById(android.R.id.content);
        // The viewer puts a RemotePDFViewPager into its content view once the download completes,
        // so after this wait the file is in the cache directory.
        Jobs.until(() -> content.getChildAt(0) instanceof RemotePDFViewPager);
        // The download is stored in the cache directory under the URN plus ".pdf", and reading it
        // as ASCII is enough to check the %PDF header and the invoice text in the body.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "URN-24-0001.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), "US-ASCII");
        assertTrue(text, text.startsWith("%PDF") && text.contains("Invoice URN-24-0001 - Acme Filters INV-7781"));
        // Print: the print service gets an adapter whose onWrite copies the downloaded file
        Printer.handed = null;
        shadowOf(c.get()).clickMenuItem(R.id.action_print);
        File out = File.createTempFile("printed", ".pdf");
        AtomicBoolean written = new AtomicBoolean();
        // (left open: the adapter closes what it writes)
        ParcelFileDescriptor to = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE);
        // Only onWriteFinished is overridden, so any other outcome leaves the flag false and the
        // wait below never ends.
        Printer.handed.onWrite(new PageRange[]{PageRange.ALL_PAGES}, to, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                written.set(true);
            }
        });
        // The write may complete on another thread, so the flag is polled rather than read once.
        Jobs.until(written::get);
        // The print output must match the cached download exactly.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(out.toPath()));
        c.pause().stop().destroy();
        details.pause().stop().destroy();
    }

    @Test
    public void aDocumentThatCannotBeFetchedSaysSoAndItsPrintFails() throws Exception {
        Jobs.portal();
        Jobs.signIn("approver1", "secret1");
        // The intent is built by hand with an attachment URL that the portal does not serve, so no
        // details screen is needed.
        Intent doc = new Intent(RuntimeEnvironment.getApplication(), DocViewerActivity.class)
                .putExtra("imageUrl", "https://portal.example/docs/attachment-999.pdf");
        ActivityController<DocViewerActivity> c = Robolectric.buildActivity(DocViewerActivity.class, doc).setup();
        Jobs.until(() -> "Image not loaded. Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        // Print still hands over an adapter even though nothing was loaded.
        shadowOf(c.get()).clickMenuItem(R.id.action_print);
        AtomicBoolean failed = new AtomicBoolean();
        ParcelFileDescriptor to = ParcelFileDescriptor.open(File.createTempFile("printed", ".pdf"), ParcelFileDescriptor.MODE_READ_WRITE);
        // Only onWriteFailed sets the flag, so the test passes only when the write reports
        // failure.
        Printer.handed.onWrite(new PageRange[]{PageRange.ALL_PAGES}, to, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFailed(CharSequence error) {
                failed.set(true);
            }
        });
        Jobs.until(failed::get);
        c.pause().stop().destroy();
    }

    @Test
    public void theAuditTrailListsTheInvoicesRowsWithThoseItsActionsAdded() throws Exception {
        Jobs.portal();
        // The sign-in name becomes the Allotted User shown in both audit rows.
        Jobs.signIn("approver1@northwind.example", "secret1");
        ActivityController<InvoiceDetailsActivity> details = InvoiceDetailsTest.open("In Process", "URN-24-0002", "5002");
        // Saving first gives the trail one row beyond the seeded one.
        InvoiceActionsTest.act(details.get(), R.id.btn_save, "Save");
        assertEquals("Invoice URN-24-0002 saved", InvoiceActionsTest.answer());
        shadowOf(details.get()).clickMenuItem(R.id.action_audit);
        Intent audit = HomeTest.started(AuditTrail.class);
        assertEquals("URN-24-0002", audit.getStringExtra("urn"));
        ActivityController<AuditTrail> c = Robolectric.buildActivity(AuditTrail.class, audit).setup();
        LinearLayout rows = c.get().findViewById(R.id.ll_audit);
        // Rows load asynchronously; two rows means the seeded entry plus the one added by the
        // save.
        Jobs.until(() -> rows.getChildCount() == 2);
        assertEquals("URN : URN-24-0002", ((TextView) c.get().findViewById(R.id.tv_title)).getText().toString());
        // The seeded row is compared in full, with one line per label and a trailing newline.
        assertEquals("Queue Name : Approver Queue\nQueue Status : In Process\nAllotted User : approver1@northwind.example\nProcessed Date : 03-19-2024 11:02\n",
                InvoiceDetailsTest.text(rows.getChildAt(0)));
        // The new row is checked only up to its processed date, which is the time of the save.
        assertTrue(InvoiceDetailsTest.text(rows.getChildAt(1)).startsWith("Queue Name : Approver Queue\nQueue Status : In Process\nAllotted User : approver1@northwind.example\nProcessed Date : "));
        c.pause().stop().destroy();
        details.pause().stop().destroy();
    }
}

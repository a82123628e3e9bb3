/*
 * Robolectric tests for the GL distribution screen, GLHome, which is opened from an invoice's
 * details through the editGL control. openGL signs in, opens the details, captures the intent it
 * starts, can override the company name, and waits until the page and the company name next to the
 * code have loaded. The other helpers find form fields by tag inside tl_dynamic_fields, pick
 * autocomplete suggestions from the popup, read and confirm SweetAlert dialogs, and flatten the GL
 * cards to text. The tests cover deleting, adding, updating and saving lines while the balance
 * keeps pace; refusals for missing fields and unknown codes; the close prompt; company-specific
 * cost-centre rules; and a save under a German locale. A saved result is checked both on a fresh
 * details screen and in PortalServer.state().
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeza.culliganap.activity.GLHome;
import com.pelbeza.culliganap.activity.InvoiceDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class GLHomeTest {

    /** Opens the invoice's details and taps its edit-GL control; answers GLHome once its lines show. */
    static ActivityController<GLHome> openGL(String user, String password, String urn, String autoId) {
        // Passing null leaves the intent as the details screen built it.
        return openGL(user, password, urn, autoId, null);
    }

    /** The same, as the details screen opens it for an invoice of a company of that name. */
    static ActivityController<GLHome> openGL(String user, String password, String urn, String autoId, String company) {
        Jobs.portal();
        Jobs.signIn(user, password);
        ActivityController<InvoiceDetailsActivity> d = InvoiceDetailsTest.open("In Process", urn, autoId);
        d.get().findViewById(R.id.editGL).performClick();
        Intent gl = shadowOf(d.get()).getNextStartedActivity();
        assertEquals(GLHome.class.getName(), gl.getComponent().getClassName());
        // putExtra replaces whatever company name the details screen set, so one seeded invoice
        // can stand in for an invoice of another company.
        if (company != null) gl.putExtra("companyLocalName", company);
        ActivityController<GLHome> c = Robolectric.buildActivity(GLHome.class, gl).setup();
        // Both conditions are awaited so that the form is visible and the company name beside the
        // code has been filled before any test reads them.
        Jobs.until(() -> c.get().findViewById(R.id.page).getVisibility() == View.VISIBLE
                && !text(c.get(), "companyCodeSpan").isEmpty());
        return c;
    }

    static View field(GLHome g, String tag) {
        // Each form field carries a tag, and an input's label has the same tag plus "Span", such
        // as "account" and "accountSpan".
        return g.findViewById(R.id.tl_dynamic_fields).findViewWithTag(tag);
    }

    static String text(GLHome g, String tag) {
        return ((TextView) field(g, tag)).getText().toString();
    }

    /** Types into a code field and taps the suggestion that starts with the given text. */
    static void pick(GLHome g, String tag, String typed, String choice) {
        CustomAutoCompleteView v = (CustomAutoCompleteView) field(g, tag);
        // Focus is set both on the view and through the shadow, so that code which reads the
        // current focus while the text changes finds this field.
        v.requestFocus();
        shadowOf(g).setCurrentFocus(v); // Robolectric's getCurrentFocus answers only what is set here
        v.setText(typed);
        Jobs.until(() -> {
            // mPopup is AutoCompleteTextView's private ListPopupWindow, reached by reflection
            // because its list view is not exposed; the wait ends once the popup shows a first
            // item starting with the choice.
            ListPopupWindow popup = ReflectionHelpers.getField(v, "mPopup");
            ListView lv = popup.getListView();
            return v.isPopupShowing() && lv != null && lv.getCount() > 0 && ((String) lv.getItemAtPosition(0)).startsWith(choice);
        });
        ListView lv = ((ListPopupWindow) ReflectionHelpers.getField(v, "mPopup")).getListView();
        // A fresh view for row 0 is taken from the adapter, so the click does not depend on the
        // popup's rows being laid out.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
    }

    static String dialogText() {
        // content_text and confirm_button are the SweetAlert dialog's own view ids.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static String lines(GLHome g) {
        // Text of every GL card in entryContainer, as flattened by InvoiceDetailsTest.text.
        return InvoiceDetailsTest.text(g.findViewById(R.id.entryContainer));
    }

    static String balance(GLHome g) {
        return ((EditText) g.findViewById(R.id.et_bal_amount)).getText().toString();
    }

    /** The n-th GL card's edit or delete icon. */
    static View icon(GLHome g, int n, int id) {
        // n is the zero-based card position in entryContainer.
        return ((ViewGroup) g.findViewById(R.id.entryContainer)).getChildAt(n).findViewById(id);
    }

    @Test
    public void glLinesAreDeletedAddedUpdatedAndSaved() throws Exception {
        ActivityController<GLHome> c = openGL("approver1", "secret1", "URN-24-0001", "5001");
        GLHome g = c.get();
        // the form follows the field map's order; the company code comes from the invoice's location
        assertEquals("Company Code *|1000|Northwind Water Co|ACE Location *|GL Account *|Cost Center|Short Code|Amount *|"
                + "Description|30 characters remaining|", InvoiceDetailsTest.text(g.findViewById(R.id.tl_dynamic_fields)).replaceAll("\n+", "|"));
        // The two seeded lines, 1000.00 and 250.00, make up the 1250.00 total, so the balance
        // starts at 0.00.
        assertEquals("1000-L100-600200-CC100-SC01\n1000.00\nCartridges\n1000-L100-610300-CC200-SC01\n250.00\nFreight\n", lines(g));
        assertEquals("0.00", balance(g));
        assertEquals("1250.00", ((EditText) g.findViewById(R.id.et_total_amount)).getText().toString());
        // delete asks first
        icon(g, 1, R.id.deleteBtn).performClick();
        assertEquals("Are you sure want to remove this GL Entry ?", dialogText());
        confirm();
        Jobs.until(() -> balance(g).equals("250.00"));
        assertEquals("1000-L100-600200-CC100-SC01\n1000.00\nCartridges\n", lines(g));
        // add a line from picked suggestions
        g.findViewById(R.id.btn_show_add_layout).performClick();
        // Picking a suggestion such as "610300-Freight" puts the code in the field and the name
        // after the hyphen in its span.
        pick(g, "acelocation", "L1", "L100-Chicago Plant");
        pick(g, "account", "Freight", "610300-Freight");
        assertEquals("610300", text(g, "account"));
        assertEquals("Freight", text(g, "accountSpan"));
        ((EditText) field(g, "glamount")).setText("75");
        ((EditText) field(g, "description")).setText("Carriage");
        // 250 less the new 75 leaves 175.00; the card shows only company, location and account,
        // because cost centre and short code were left empty.
        g.findViewById(R.id.btn_add).performClick();
        Jobs.until(() -> balance(g).equals("175.00"));
        assertTrue(lines(g), lines(g).endsWith("Cartridges\n1000-L100-610300\n75.00\nCarriage\n"));
        // saving needs a zero balance
        g.findViewById(R.id.btn_save).performClick();
        // The balance is still 175.00 here, so Save is refused.
        assertEquals("Please apply GL distribution for the Balance Amount!", dialogText());
        // the edit icon opens the line, Update posts it
        icon(g, 1, R.id.editBtn).performClick();
        Jobs.until(() -> g.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, g.findViewById(R.id.btn_add).getVisibility());
        assertEquals("610300 Freight 75.00 Carriage", text(g, "account") + " " + text(g, "accountSpan") + " "
                + text(g, "glamount") + " " + text(g, "description"));
        ((EditText) field(g, "glamount")).setText("250");
        // Raising the amount to 250 covers the whole undistributed 250, so the balance returns to
        // 0.00.
        g.findViewById(R.id.btn_update).performClick();
        Jobs.until(() -> balance(g).equals("0.00"));
        assertTrue(lines(g), lines(g).endsWith("Cartridges\n1000-L100-610300\n250.00\nCarriage\n"));
        // save: the invoice's GL lines become these, and a fresh details screen shows them
        g.findViewById(R.id.btn_save).performClick();
        // A successful save finishes GLHome and starts a new details screen.
        Jobs.until(g::isFinishing);
        Intent next = shadowOf(g).getNextStartedActivity();
        assertEquals(InvoiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        c.pause().stop().destroy();
        ActivityController<InvoiceDetailsActivity> d = Robolectric.buildActivity(InvoiceDetailsActivity.class, next).setup();
        Jobs.until(() -> d.get().findViewById(R.id.page).getVisibility() == View.VISIBLE);
        String gl = InvoiceDetailsTest.text(d.get().findViewById(R.id.ll_add_gl));
        assertEquals("1000-L100-600200-CC100-SC01\n1000.00\nCartridges\n1000-L100-610300\n250.00\nCarriage\n", gl);
        // The portal's stored GL array for its first invoice now holds the same two lines.
        assertEquals(2, PortalServer.state().getJSONArray("invoices").getJSONObject(0).getJSONArray("gl").length());
        d.pause().stop().destroy();
    }

    @Test
    public void requiredFieldsAndInvalidCodesRefuseALine() throws Exception {
        ActivityController<GLHome> c = openGL("approver1", "secret1", "URN-24-0001", "5001");
        GLHome g = c.get();
        g.findViewById(R.id.btn_show_add_layout).performClick();
        // The company code is already filled, so ACE Location is the first required field found
        // empty.
        g.findViewById(R.id.btn_add).performClick();
        assertEquals("Please enter value for ACE Location", dialogText());
        // leaving the amount asks glcodevalidation, then the approval limit
        pick(g, "acelocation", "L1", "L100-Chicago Plant");
        pick(g, "account", "6001", "600100-Office Supplies");
        pick(g, "shortcode", "SC0", "SC01-Standard");
        EditText amount = (EditText) field(g, "glamount");
        // Moving focus from the amount to the description triggers the validation; its result is
        // read from the log under the onValidateGlAppr tag.
        amount.setText("10");
        amount.requestFocus();
        field(g, "description").requestFocus();
        Jobs.until(() -> ShadowLog.getLogsForTag("onValidateGlAppr").stream().anyMatch(l -> l.msg.contains("Within your Authority Limit")));
        // an unknown code: the portal answers the field map, which shows it; Add is then refused here
        ((TextView) field(g, "shortcode")).setText("SC99");
        // The first Add sends the code for checking; the portal's answer marks the span "-Invalid
        // Code" and enables Add again.
        g.findViewById(R.id.btn_add).performClick();
        Jobs.until(() -> text(g, "shortcodeSpan").equals("-Invalid Code") && g.findViewById(R.id.btn_add).isEnabled());
        // The second Add is refused locally, and the two seeded cards remain.
        g.findViewById(R.id.btn_add).performClick();
        assertEquals("Invalid GL Entry.", dialogText());
        assertEquals(2, ((ViewGroup) g.findViewById(R.id.entryContainer)).getChildCount());
        // an update with an unknown code is answered the same way
        g.findViewById(R.id.btn_clear).performClick();
        // Clearing first and then editing card 0 loads its saved short code, which the test waits
        // for before changing it.
        icon(g, 0, R.id.editBtn).performClick();
        Jobs.until(() -> text(g, "shortcode").equals("SC01"));
        ((TextView) field(g, "shortcode")).setText("SC77");
        // Update with an unknown code is flagged the same way, and card 0 keeps its original code.
        g.findViewById(R.id.btn_update).performClick();
        Jobs.until(() -> text(g, "shortcodeSpan").equals("-Invalid Code"));
        assertTrue(lines(g), lines(g).startsWith("1000-L100-600200-CC100-SC01\n"));
        // Close asks before dropping changes
        icon(g, 1, R.id.deleteBtn).performClick();
        confirm();
        Jobs.until(() -> balance(g).equals("250.00"));
        g.findViewById(R.id.btn_close).performClick();
        assertEquals("Please Save the GL Entries before Close.", dialogText());
        // The screen stays open until the dialog is confirmed.
        assertFalse(g.isFinishing());
        confirm();
        assertTrue(g.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void legacyAccountsNeedACostCentreUnlessTheyStartWith1To4() throws Exception {
        // This invoice belongs to another company and has a single seeded line.
        ActivityController<GLHome> c = openGL("approver3", "secret3", "URN-24-0006", "5006");
        GLHome g = c.get();
        // "4,200.00" less the line's 4200.00
        assertEquals("0.00", balance(g));
        g.findViewById(R.id.btn_show_add_layout).performClick();
        pick(g, "acelocation", "L2", "L200-Denver Depot");
        // An account starting with 7 needs a cost centre, so Add is refused when none is given.
        pick(g, "account", "700", "700500-Equipment Rental");
        ((EditText) field(g, "glamount")).setText("10");
        g.findViewById(R.id.btn_add).performClick();
        assertEquals("Please enter value for Cost Center or WBS Element (project)", dialogText());
        // An account starting with 4 disables the cost-centre field and can be added without one.
        pick(g, "account", "400", "400020-Sales Returns");
        assertFalse(field(g, "costCenter").isEnabled());
        g.findViewById(R.id.btn_add).performClick();
        // The balance was 0.00, and the new 10.00 line over-distributes it to -10.00.
        Jobs.until(() -> balance(g).equals("-10.00"));
        // With no description entered, the card shows the "[No description]" placeholder; 2000 is
        // this company's code.
        assertTrue(lines(g), lines(g).endsWith("2000-L200-400020\n10.00\n[No description]\n"));
        c.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aBalancedInvoiceSavesWhereACommaMarksDecimals() {
        ActivityController<GLHome> c = openGL("approver1", "secret1", "URN-24-0001", "5001");
        assertEquals("0.00", balance(c.get()));
        c.get().findViewById(R.id.btn_save).performClick();
        Jobs.until(c.get()::isFinishing);
        c.pause().stop().destroy();
    }

    @Test
    public void quenchAndParagonAccountsNeedTheirCostCentreOrProject() {
        // Each row holds a company name, an account suggestion, and the label of the field that
        // account requires.
        for (String[] company : new String[][]{{"Quench Water Co", "610300-Freight", "Cost Center"},
                {"Paragon Water Co", "510000-Maintenance", "Project"}}) {
            ActivityController<GLHome> c = openGL("approver1", "secret1", "URN-24-0001", "5001", company[0]);
            GLHome g = c.get();
            g.findViewById(R.id.btn_show_add_layout).performClick();
            pick(g, "acelocation", "L1", "L100-Chicago Plant");
            // The first four characters of the suggestion are typed, e.g. "6103" for the freight
            // account.
            pick(g, "account", company[1].substring(0, 4), company[1]);
            ((EditText) field(g, "glamount")).setText("10");
            g.findViewById(R.id.btn_add).performClick();
            // Add is refused, naming the field that company requires for this account.
            assertEquals("Please enter value for " + company[2], dialogText());
            c.pause().stop().destroy();
        }
    }
}

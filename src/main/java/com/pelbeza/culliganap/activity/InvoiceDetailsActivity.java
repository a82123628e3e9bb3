/*
 * Loads one invoice from the server, shows its fields, and lets the user approve, save, reject or
 * reassign it. onCreate finds the views and calls initData, which posts the view request; its
 * success callback keeps queueCode, routeTo and the whole response, then buildPage fills each
 * section through feedView and the other feed helpers. Button clicks come through onClick to
 * confirmDialog or rejectPopup, which call serviceCall to build the action body; post then sends
 * that body Base64-wrapped and handles validation retries. State is shared through fields and the
 * singleton: the urn and autoId come from the singleton, and status comes from preferences. The
 * approver picked in the selection screen and the exception lists built by buildPage are later
 * read by serviceCall, so buildPage must have run before reject or reassign can send anything.
 */
package com.pelbeza.culliganap.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.InvoiceException;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.MySingleton;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every interactive view here, so the single onClick
 * dispatches on the view id.
 */
public class InvoiceDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The full invoice-view response, kept so the cancel button can rebuild the next-approver list
     * from its "fields" object; it stays null until the view request succeeds.
     */
    private JSONObject myResponse;

    ImageButton searchApprover;
    /**
     * Request code passed to startActivityForResult when opening ApproverSelectionActivity and
     * matched again in onActivityResult.
     */
    private final static int APPROVER_SELECTION = 2001;

    LinearLayout glList;
    TextView invoiceDescriptionText;
    TextView specialInstructionText;
    /**
     * Besides being clickable, editGL carries the location and company values as view tags;
     * feedView sets them and onClick reads them back when opening GLHome.
     */
    View editGL;

    /**
     * Both are taken from the view response and echoed back in every action request; they stay
     * null if the response lacks them.
     */
    private String queueCode, routeTo;
    /**
     * Read from preferences in initData; the value "In Process" decides whether the action buttons
     * and GL edit are shown, and it is sent back as taskStatus.
     */
    private String status = null;
    private EditText etComments;
    private TextView commentsHistoryCount;
    /**
     * Starts as the number of comment-history entries and is reduced by one for each entry without
     * a user name, so the header can show the remaining workflow count.
     */
    private int commentsLength = 0;
    private Spinner exceptionSpinnerList;
    /**
     * Index 0 holds a prompt, so a spinner position p maps to exceptionList.get(p - 1); both lists
     * stay null when the response has no exceptionReasons.
     */
    private List<String> exceptionLabelList;
    private List<InvoiceException> exceptionList;
    /**
     * True only when the task is in process and approvalLevel is at most 1; serviceCall then
     * refuses Approve while the GL list container is hidden.
     */
    private boolean isGLRequired = false;

    private MySingleton singleton;

    /**
     * Approver array returned by the selection screen; null means no approver has been picked,
     * which makes Reassign stop with a toast, and the cancel button resets it to null.
     */
    private JSONArray myJSONResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);
        // Keeps the soft keyboard closed when the screen opens, even though the comments field can
        // take focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The page stays invisible until the view request succeeds, so a failed load leaves only
        // the blank screen behind.
        findViewById(R.id.page).setVisibility(View.INVISIBLE);
        searchApprover = findViewById(R.id.searchApprover);
        searchApprover.setOnClickListener(this);

        glList = findViewById(R.id.ll_add_gl);

        invoiceDescriptionText = findViewById(R.id.invoiceDescriptionText);
        invoiceDescriptionText.setOnClickListener(this);

        specialInstructionText = findViewById(R.id.specialInstructionText);
        specialInstructionText.setOnClickListener(this);

        editGL = findViewById(R.id.editGL);


        // Has to run after the views above are found, because the response callback reaches
        // buildPage and feedView, which set tags on editGL and fill glList.
        initData();

        //enabling action bar app icon and behaving it as toggle button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.doc_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent doc;
        // Both the document viewer and the audit trail are opened for the invoice identified by
        // the urn held in the singleton.
        switch (item.getItemId()) {
            case R.id.action_favorite:
                doc = new Intent(this, DocViewerActivity.class);
                doc.putExtra("urn",singleton.getUrn());
                startActivity(doc);
                return true;
            case R.id.action_audit:
                doc = new Intent(this, AuditTrail.class);
                doc.putExtra("urn",singleton.getUrn());
                startActivity(doc);
                return true;
            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wires the comment counter, builds the view request from stored preferences and the
     * singleton, and queues it; everything else on the page is filled asynchronously from the
     * success callback.
     */
    private void initData() {
        singleton = MySingleton.getInstance();

        etComments = findViewById(R.id.et_comments);
        TextView txtCount = findViewById(R.id.tv_comments_count);

        etComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of 250 characters remain, read from the field itself; for
                // example, 40 typed characters display 210.
                int charLength = etComments.getText().toString().length();
                txtCount.setText("" + (250 - charLength));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Defaults apply when nothing was stored: role "Approver", and empty employee, customer
        // and status values.
        String roleName = (String) SharedPreferencesUtils.getParam(this, "roleName", "Approver");
        String employeeId = (String) SharedPreferencesUtils.getParam(this, "employeeId", "");
        String customerId = (String) SharedPreferencesUtils.getParam(this, "customerId", "");
        status = (String) SharedPreferencesUtils.getParam(this, "status", "");

        JSONObject jsonBody = new JSONObject();
        // A JSONException while filling the body is only logged, and the request is still sent
        // with whatever keys were added.
        try {
            jsonBody.put("employeeId", employeeId);
            jsonBody.put("customerId", customerId);
            jsonBody.put("roleName", roleName);
            jsonBody.put("status", status);
            jsonBody.put("urn", singleton.getUrn());
            jsonBody.put("autoId", singleton.getAutoId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A modal progress dialog that cannot be dismissed by the user; it is also handed to
        // Network.postRequest together with the callbacks.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);

        // The success callback runs on the response and the fail callback on any error reported by
        // Network.
        JsonObjectRequest jsObjRequest = Network.postRequest("https://invoice-portal.example/rest/myqueue/invoice/view",
                jsonBody, new INetwork() {

                    @Override
                    public void success(JSONObject response) {
                        findViewById(R.id.page).setVisibility(View.VISIBLE);
                        try {
                            // If queueCode is missing, getString throws before routeTo is read, so
                            // both stay null, yet the page is still built below.
                            queueCode = response.getString("queueCode");
                            routeTo = response.getString("routeTo");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Saved before buildPage so later clicks, such as cancel, can reuse the
                        // fields even if building the page stops partway.
                        myResponse = response;
                        buildPage(response);
                        // The progress dialog closes only after the whole page has been built.
                        pDialog.cancel();
                    }

                    @Override
                    public void fail(String result) {
                        // On failure only the dialog closes; the page stays invisible and no retry
                        // is made.
                        if (pDialog != null) {
                            pDialog.cancel();
                        }
                    }

                },pDialog);

        // Added to the application-wide Volley queue; the response arrives later on the callbacks
        // above.
        MyApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Fills the next-approver section from fields.Nextapprover, or hides the section when the key
     * is absent. If any entry's value equals the stored temp_emp_email, only a notice is shown;
     * otherwise every entry is rendered by feedView. Clearing the container first lets onClick
     * call this again on cancel without duplicating rows. Errors are logged to Crashlytics and
     * leave the section as far as it got.
     */
    private void setNextApprover(JSONObject jFields) {
        try {
            if (jFields.has("Nextapprover")) {
                JSONArray jsonArray = jFields.getJSONArray("Nextapprover");
                LinearLayout layout = findViewById(R.id.nextApprover1);
                layout.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    String value = nameMap.optString("value");
                    // Stops at the first match, so at most one notice is ever added.
                    if (value.equals(SharedPreferencesUtils.getParam(this, "temp_emp_email", ""))) {
                        TextView txt = new TextView(this);
                        txt.setText("You are the final approver for this invoice!!!");
                        txt.setTextColor(ContextCompat.getColor(InvoiceDetailsActivity.this, R.color.red_btn_bg_pressed_color));
                        txt.setPadding(10, 10, 10, 10);
                        layout.addView(txt);
                        break;
                    }
                }

                // No child means no entry matched the current user, so the approvers are listed as
                // rows instead.
                if (layout.getChildCount() <= 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject nameMap = (JSONObject) jsonArray.get(i);
                        feedView(nameMap, R.id.nextApprover1);
                    }
                }
            } else {
                findViewById(R.id.nextApprover).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Fills every section from response.fields: each group key that is present becomes rows, and
     * each missing key hides its container. A JSONException anywhere aborts all later sections,
     * including the buttons, and is only logged. Flags found in DocumentHeader decide what later
     * rows show, so the order of sections matters.
     */
    private void buildPage(JSONObject response) {
        try {
            LinearLayout layout = findViewById(R.id.linearLayout);
            TextView tvURN = findViewById(R.id.tv_urn);
            // The URN shown comes from the singleton, not from the response.
            tvURN.setText(String.format("URN : %s", singleton.getUrn()));

            TextView tvScanned = findViewById(R.id.tv_date_urn);
            tvScanned.setText("Scan Date : " + response.optString("scannedDate"));
            tvScanned.setVisibility(View.VISIBLE);

            // Both flags are set while DocumentHeader is read and are used later in the same pass,
            // for the statement rows and the exchange-rate row.
            boolean isPoInputType = false;
            boolean isVendorStatement = false;
            JSONObject jFields = response.getJSONObject("fields");
            // ApprovalStatus must exist; its first entry's value becomes the invoice type, and a
            // missing key throws and stops the whole page build.
            JSONArray jsonArray = jFields.getJSONArray("ApprovalStatus");
            JSONObject obj = jsonArray.getJSONObject(0);
            singleton.setInvoiceType(obj.getString("value"));
            if (jFields.has("Company")) {
                jsonArray = jFields.getJSONArray("Company");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    feedView(nameMap, R.id.companyHeader);
                }
            } else {
                findViewById(R.id.companyHeader).setVisibility(View.GONE);
            }
            if (jFields.has("DocumentHeader")) {
                jsonArray = jFields.getJSONArray("DocumentHeader");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    // The input-type row is always shown and also sets the flags; for example, a
                    // value of "Vendor Statements" sets isVendorStatement, so the statement number
                    // and date rows are shown.
                    if (nameMap.optString("elementDisplayProperty").equals("invoice.invoiceData.indInvoiceInputType")) {
                        if (nameMap.optString("value").equals("Vendor Statements") || nameMap.optString("value").equals("Vendor Change")) {
                            isVendorStatement = true;
                        }
                        if (nameMap.optString("value").equals("Po Invoice") || nameMap.optString("value").equals("Direct Entry")) {
                            isPoInputType = true;
                        }
                        feedView(nameMap, R.id.docHeader);
                    } else if (nameMap.optString("elementDisplayProperty").equals("invoice.invoiceData.indStatementNumber") || nameMap.optString("elementDisplayProperty").equals("invoice.invoiceData.strIndStatementDate")) {
                        if (isVendorStatement)
                            feedView(nameMap, R.id.docHeader);
                    } else {
                        feedView(nameMap, R.id.docHeader);
                    }
                }
            } else {
                findViewById(R.id.docHeader).setVisibility(View.GONE);
            }

            if (jFields.has("InvoiceDescription")) {
                jsonArray = jFields.getJSONArray("InvoiceDescription");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    feedView(nameMap, R.id.invoice_description_child_container);
                }
            } else {
                findViewById(R.id.invoice_description_container).setVisibility(View.GONE);
            }

            if (jFields.has("SpecialInstruction")) {
                jsonArray = jFields.getJSONArray("SpecialInstruction");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    // The exchange-rate row is only shown for "Po Invoice" and "Direct Entry"
                    // input types; every other special-instruction row is always shown.
                    if (nameMap.optString("elementDisplayProperty").equals("invoice.invoiceData.indExchangeRate")) {
                        if (isPoInputType)
                            feedView(nameMap, R.id.special_instruction_child_container);
                    } else {
                        feedView(nameMap, R.id.special_instruction_child_container);
                    }
                }
            } else {
                findViewById(R.id.special_Instruction).setVisibility(View.GONE);
            }

            if (jFields.has("Vendor")) {
                jsonArray = jFields.getJSONArray("Vendor");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    feedView(nameMap, R.id.vendor);
                }
            } else {
                findViewById(R.id.vendor).setVisibility(View.GONE);
            }

            // Rendered between the vendor and business-unit sections; its errors are caught
            // inside, so they never stop this build.
            setNextApprover(jFields);

            if (jFields.has("BusinessUnit")) {
                jsonArray = jFields.getJSONArray("BusinessUnit");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    feedView(nameMap, R.id.businessUnit);
                }
            } else {
                findViewById(R.id.businessUnit).setVisibility(View.GONE);
            }

            // Each non-empty exception reason overwrites the comments field, so the last non-empty
            // one in the array is what remains prefilled.
            if (jFields.has("ExceptionReason")) {
                jsonArray = jFields.getJSONArray("ExceptionReason");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    String exceptionReasonText = nameMap.getString("value");
                    if (exceptionReasonText != null && exceptionReasonText.length() > 0) {
                        etComments.setText(exceptionReasonText);
                    }
                }
            }
            TextView status_txt = findViewById(R.id.tv_status);
            // Outside "In Process", the value of the second ApprovalStatus entry is shown as the
            // status text; an array with fewer than two entries throws here and skips everything
            // after.
            if (!status.equals("In Process")) {
                if (jFields.has("ApprovalStatus")) {
                    jsonArray = jFields.getJSONArray("ApprovalStatus");
                    JSONObject json = (JSONObject) jsonArray.get(1);
                    String tempStatus = json.getString("value");
                    if (tempStatus != null && tempStatus.length() > 0) {
                        status_txt.setVisibility(View.VISIBLE);
                        status_txt.setText(tempStatus);
                    }
                }
            } else {
                status_txt.setVisibility(View.GONE);
            }
            // glList is read from the top level of the response, not from fields.
            if (response.has("glList")) {
                JSONArray gllist = response.getJSONArray("glList");
                createGLList(gllist);
            }
            if (response.has("fieldsList")) {
                JSONObject jFieldsList = response.getJSONObject("fieldsList");

                // The header shows the raw entry count; the click-to-toggle listener and
                // commentsLength are only set when there is at least one entry.
                // commentsHistoryCount must be assigned here before feedCommentsView, which
                // rewrites its text.
                if (jFieldsList.has("commentsHistory")) {
                    jsonArray = jFieldsList.getJSONArray("commentsHistory");
                    LinearLayout commentsHistory = findViewById(R.id.commentsHistory);
                    commentsHistoryCount = findViewById(R.id.title_comments_History_count);
                    commentsHistoryCount.setText(String.format("Comment History (%d)", jsonArray.length()));
                    if (jsonArray.length() > 0) {
                        commentsHistoryCount.setOnClickListener(this);
                        commentsLength = jsonArray.length();
                    }
                    Log.i("commentsHistory", jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjNames = (JSONObject) jsonArray.get(i);
                        // Setting visibility inside the loop keeps the history container hidden
                        // when there are no entries.
                        commentsHistory.setVisibility(View.VISIBLE);
                        feedCommentsView(jsonObjNames, i, jsonArray.length());
                    }
                }

                if (jFieldsList.has("invoiceAttachments")) {
                    jsonArray = jFieldsList.getJSONArray("invoiceAttachments");
                    LinearLayout invoiceAttachment = findViewById(R.id.invoice_attachment);
                    TextView invoiceAttachmentTxt = findViewById(R.id.invoiceAttachmentHeaderTxt);
                    invoiceAttachmentTxt.setText("Invoice Attachments (" + jsonArray.length() + ")");
                    // A bold header row is added once, and only when at least one attachment
                    // exists, before the data rows.
                    if (jsonArray.length() > 0) {
                        feedHorizontalInvoiceView(null, true);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjNames = (JSONObject) jsonArray.get(i);
                            invoiceAttachment.setVisibility(View.VISIBLE);
                            feedHorizontalInvoiceView(jsonObjNames, false);
                        }
                    }
                }

                // Builds two parallel lists in the same order, with the prompt taking label index
                // 0; id, targetQueue and label are required, and a missing one throws and aborts
                // the rest of the build.
                if (jFieldsList.has("exceptionReasons")) {
                    jsonArray = jFieldsList.getJSONArray("exceptionReasons");
                    exceptionList = new ArrayList<>();
                    exceptionLabelList = new ArrayList<>();
                    exceptionLabelList.add("please select exception reasons");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonExpObjNames = jsonArray.getJSONObject(i);
                        InvoiceException expObj = new InvoiceException();
                        expObj.setExpId(jsonExpObjNames.getString("id"));
                        expObj.setExpTargetQueue(jsonExpObjNames.getString("targetQueue"));
                        expObj.setExpLabel(jsonExpObjNames.getString("label"));
                        exceptionList.add(expObj);
                        exceptionLabelList.add(jsonExpObjNames.getString("label"));
                    }
                }
            }

            // Only an in-process task shows the action bar, and only then are the buttons and the
            // GL edit wired to onClick.
            if (status.equals("In Process")) {
                layout.setVisibility(View.VISIBLE);
                Button btn_approve = findViewById(R.id.btn_approve);
                Button btn_save = findViewById(R.id.btn_save);
                Button btn_reject = findViewById(R.id.btn_reject);
                Button btn_reassign = findViewById(R.id.btn_reassign);
                Button btn_cancel = findViewById(R.id.btn_cancel);

                editGL.setVisibility(View.VISIBLE);
                editGL.setOnClickListener(this);
                btn_approve.setOnClickListener(this);
                btn_save.setOnClickListener(this);
                btn_reject.setOnClickListener(this);
                btn_reassign.setOnClickListener(this);
                btn_cancel.setOnClickListener(this);

                // At approval levels above 1 the GL edit is hidden and GL is not required; at
                // level 1 or below it is shown and GL becomes mandatory for Approve. A missing
                // approvalLevel throws after the buttons are wired, leaving isGLRequired false.
                if (response.getInt("approvalLevel") > 1) {
                    findViewById(R.id.editGL).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.editGL).setVisibility(View.VISIBLE);
                    isGLRequired = true;
                }
            } else {
                // Any other status gives a read-only view: no action buttons, no GL edit and no
                // comment entry.
                layout.setVisibility(View.GONE);
                findViewById(R.id.editGL).setVisibility(View.GONE);
                findViewById(R.id.ll_comments).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders one field descriptor (label, value, type, optional readOnly, fieldLength and
     * elementDisplayProperty) as a row in the container ll_id. A label equal to "ApproverID",
     * ignoring case, is skipped completely. Apart from the view, it records tags on editGL and
     * selected values in the singleton. Any exception, such as a missing value key, drops this row
     * and is only logged.
     */
    @SuppressLint({"InflateParams", "NonConstantResourceId"})
    private void feedView(JSONObject jsonObjNames, int ll_id) {
        try {
            if (!jsonObjNames.optString("label").equalsIgnoreCase("ApproverID")) {
                LinearLayout layout = findViewById(ll_id);

                // label, value and type are required; getString throws for a missing key, so no
                // row is added.
                String label = jsonObjNames.getString("label");
                String value = jsonObjNames.getString("value");
                String type = jsonObjNames.getString("type");
                String elementDisplayProperty = jsonObjNames.optString("elementDisplayProperty");
                // These tags are what onClick passes to GLHome as companyLocation and
                // companyLocalName.
                if (elementDisplayProperty.equals("invoice.invoiceData.indLocation"))
                    editGL.setTag(R.string.location_value, value);
                else if (elementDisplayProperty.equals("invoice.invoiceData.indCompanyName"))
                    editGL.setTag(R.string.company_value, value);
                // readOnly defaults to true when the descriptor omits it.
                boolean readOnly = jsonObjNames.optBoolean("readOnly", true);
                // An empty or blank Approver Name hides the whole next-approver section, whichever
                // container is being filled.
                if (label.equals("Approver Name") && (value == null || value.trim().equals(""))) {
                    LinearLayout nextApprover = findViewById(R.id.nextApprover);
                    nextApprover.setVisibility(View.GONE);
                }
                // These labels are matched exactly, including case and spaces, and copied into the
                // singleton for use by other screens.
                if(label.equals("Business Unit")){
                    singleton.setBusinessUnit(value);
                }
                if(label.equals("Currency")){
                    singleton.setIndCurrency(value);
                }
                if(label.equals("Invoice Amount")){
                    singleton.setInvoiceAmt(value);
                }
                // "Approver ID" with a space passes the check at the top, which only skips
                // "ApproverID" without a space.
                if(label.equals("Approver ID")){
                    singleton.setApproveID(value);
                }
                // Hidden fields still update the tags and singleton above; they just add no view.
                if (type.equals("hidden")) {
                    // hidden fields are not shown
                } else if (type.equals("combo")) {
                    // Combo values are shown as plain read-only key/value rows, not as a
                    // selectable list.
                    View v1 = LayoutInflater.from(this).inflate(R.layout.row_include_combo, null, false);
                    TextView tvKey = v1.findViewById(R.id.tv_key);
                    TextView tvValue = v1.findViewById(R.id.tv_value);
                    tvKey.setText(label);
                    tvValue.setText(value);
                    layout.addView(v1);
                } else if (type.equals("checkbox")) {
                    View v3 = LayoutInflater.from(this).inflate(R.layout.row_include_checkbox, null, false);
                    CheckBox checkBox = v3.findViewById(R.id.tv_key);
                    checkBox.setText(label);
                    try {
                        // Only the text "true", in any case, checks the box; any other value
                        // leaves it unchecked.
                        checkBox.setChecked(Boolean.parseBoolean(value));
                    } catch (Exception ex) {
                        checkBox.setChecked(false);
                    }
                    checkBox.setEnabled(!readOnly);
                    layout.addView(v3);
                } else if (type.equals("textarea")) {
                    // A read-only textarea reuses the plain key/value layout instead of an editor.
                    if (readOnly) {
                        View v4 = LayoutInflater.from(this).inflate(R.layout.row_include_combo, null, false);
                        TextView tvKey = v4.findViewById(R.id.tv_key);
                        TextView tvValue = v4.findViewById(R.id.tv_value);
                        tvKey.setText(label);
                        tvValue.setText(value);
                        layout.addView(v4);
                    } else {
                        View v2 = LayoutInflater.from(this).inflate(R.layout.row_include_text_area, null, false);
                        final TextView count;
                        final EditText tvValue;
                        final int countValue;
                        tvValue = v2.findViewById(R.id.textBox);
                        // fieldLength, defaulting to 250, is both the LengthFilter cap and the
                        // counter start; for example, with 100 and 30 typed characters the counter
                        // shows 70.
                        countValue = jsonObjNames.optInt("fieldLength", 250);
                        TextView tvKey = v2.findViewById(R.id.tv_key);
                        count = v2.findViewById(R.id.tv_comments_count);
                        tvValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(countValue)});
                        tvValue.setText(value);
                        tvKey.setText(label);
                        tvValue.setEnabled(!readOnly);
                        count.setText("" + countValue);

                        tvValue.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count1) {
                                int charLength = tvValue.getText().toString().length();
                                count.setText("" + (countValue - charLength));
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        layout.addView(v2);
                    }
                } else {
                    // Every other type becomes a key/value row; currency values are right-aligned
                    // with 125 px of right padding.
                    View v = LayoutInflater.from(this).inflate(R.layout.row_include_invoice, null, false);
                    TextView tvKey = v.findViewById(R.id.tv_key);
                    TextView tvValue = v.findViewById(R.id.tv_value);
                    tvKey.setText(label);
                    tvValue.setText(value);
                    if (type.equalsIgnoreCase("currency")) {
                        tvValue.setPadding(0, 0, 125, 0);
                        tvValue.setGravity(Gravity.END);
                    }
                    layout.addView(v);
                }
            }
        } catch (Exception ex) {
            Log.e("feed view exc", ex.toString());
        }
    }

    /**
     * An empty array leaves the container as it is (hidden by default); otherwise old rows are
     * cleared, the container is shown and one row is added per entry, with the last one flagged so
     * its divider is hidden, for example index 2 of 3 entries.
     */
    private void createGLList(JSONArray array) throws JSONException {
        if (array.length() > 0) {
            glList.removeAllViews();
            glList.setVisibility(View.VISIBLE);

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObjNames = (JSONObject) array.get(i);
                Boolean glEntry = i + 1 == array.length();
                feedHorizontalGLListView(jsonObjNames, glEntry);
            }
        }
    }

    /**
     * Adds one read-only GL row showing glModelData, glamount and description, with edit and
     * delete always hidden. Missing keys come back from optString as empty text. Exceptions are
     * printed and the row is skipped.
     */
    @SuppressLint("InflateParams")
    private void feedHorizontalGLListView(JSONObject jsonObjNames, Boolean isLast) {

        try {
            String urn = jsonObjNames.optString("invoiceUrn");
            String glCodemodel = jsonObjNames.optString("glModelData");

            String amount = jsonObjNames.optString("glamount");
            String glDescription = jsonObjNames.optString("description");
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.inflate_gl_entry, null, false);
            TextView glCode = v.findViewById(R.id.glCode);
            TextView amountTxt = v.findViewById(R.id.amount);
            TextView description = v.findViewById(R.id.description);
            ImageView editBtn = v.findViewById(R.id.editBtn);
            ImageView deleteBtn = v.findViewById(R.id.deleteBtn);
            View divider = v.findViewById(R.id.divider);
            if (isLast)
                divider.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            glCode.setText(glCodemodel);
            amountTxt.setText(amount);
            // optString turns a JSON null into the text "null", so both that and an empty value
            // show the placeholder.
            if (glDescription.equalsIgnoreCase("null") || glDescription.equalsIgnoreCase("")) {
                description.setText("[No description]");
            } else {
                description.setText(glDescription);
            }
            glList.addView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a centred black table-cell TextView whose minimum width is a percentage of the screen
     * width; a header cell is bold and uses the fixed-border background instead of the plain one.
     */
    public TextView makeTableRowWithText(String text, int widthInPercentOfScreenWidth, int height, boolean header) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        TextView recLablTxt = new TextView(this);
        recLablTxt.setText(text);
        recLablTxt.setTextColor(Color.BLACK);
        recLablTxt.setTextSize(14);
        recLablTxt.setGravity(Gravity.CENTER);
        // Multiplying before dividing keeps integer precision; for example, 25 percent of 1080 px
        // gives 25 * 1080 / 100 = 270, where 25 / 100 first would give 0.
        recLablTxt.setMinimumWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        recLablTxt.setMinimumHeight(height);
        recLablTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.cell_border));
        if (header) {
            recLablTxt.setTypeface(null, Typeface.BOLD);
            recLablTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.cell_border_fixed));
        }
        return recLablTxt;
    }

    /**
     * Same cell sizing as makeTableRowWithText, but for an ImageButton showing the given drawable
     * resource.
     */
    public ImageButton makeTableRowWithImageView(int image, int widthInPercentOfScreenWidth, int height, boolean header) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ImageButton imageButton = new ImageButton(this);
        imageButton.setImageDrawable(ContextCompat.getDrawable(this, image));
        imageButton.setMinimumWidth(widthInPercentOfScreenWidth * screenWidth / 100);
        imageButton.setMinimumHeight(height);
        imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.cell_border));
        if (header) {
            imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.cell_border_fixed));
        }
        return imageButton;
    }

    /**
     * Finds the included row with id layout inside v, then sets its key from the string resource
     * valueId and its value from value.
     */
    private void feedCommentsRowView(View v, int layout, int valueId, String value) {

        View view = v.findViewById(layout);
        TextView tvKey = view.findViewById(R.id.tv_key);
        TextView tvValue = view.findViewById(R.id.tv_value);
        tvKey.setText(getResources().getString(valueId));
        tvValue.setText(value);
    }

    /**
     * Renders one comment-history entry. Entries without a user name get no row; instead
     * commentsLength drops by one and the header is relabelled, so 5 entries with 2 unnamed ones
     * end as "Workflow (3)". It relies on buildPage having set commentsHistoryCount first. A
     * missing required key throws, and the entry is skipped with a log.
     */
    @SuppressLint("InflateParams")
    private void feedCommentsView(JSONObject jsonObjNames, int i, int length) {
        try {
            LinearLayout layout = findViewById(R.id.commentsHistory);
            String date = jsonObjNames.getString("ithProcessedDate");
            String notes = jsonObjNames.getString("ithComments") == "null" ? "" : jsonObjNames.getString("ithComments");
            String commentedBy = jsonObjNames.getString("usUserName") == "null" ? "" : jsonObjNames.getString("usUserName");
            String role = jsonObjNames.getString("ithAllotedRole") == "null" ? "" : jsonObjNames.getString("ithAllotedRole");
            String expCode = jsonObjNames.getString("exReasons") == "null" ? "" : jsonObjNames.getString("exReasons");
            // approvalStatus is the only optional key here; when it is absent, status is empty.
            String status = jsonObjNames.optString("approvalStatus", "null") == "null" ? "" : jsonObjNames.optString("approvalStatus", "");
            if (commentedBy.equals("")) {
                commentsLength = commentsLength - 1;
                commentsHistoryCount.setText(String.format("Workflow (%d)", commentsLength));
            } else {

                View v = LayoutInflater.from(this).inflate(R.layout.row_include_invoice_comments_simple, null, false);

                final ImageView icon_status = v.findViewById(R.id.iv_icon);
                // "Approved" shows the done icon, an empty status shows the exit icon, and any
                // other status, such as a rejection, shows the clear icon.
                if (status.equals("Approved")) {
                    icon_status.setImageResource(R.drawable.ic_action_done);
                } else if (status.equals("")) {
                    icon_status.setImageResource(R.drawable.ic_action_exit_to_app);
                } else {
                    icon_status.setImageResource(R.drawable.ic_content_clear);
                }

                final TextView commentedName = v.findViewById(R.id.tv_comment_by);
                commentedName.setText(commentedBy);

                final TextView tv_exception = v.findViewById(R.id.tv_exception);
                tv_exception.setText(expCode);

                final TextView tv_comments = v.findViewById(R.id.tv_comments);
                tv_comments.setText(notes);

                final TextView tv_date = v.findViewById(R.id.tv_date);
                tv_date.setText(date);

                final TextView tv_role = v.findViewById(R.id.tv_role);
                tv_role.setText(role);

                // The exception line is hidden when no exception reason was recorded.
                if (expCode.equals("")) {
                    v.findViewById(R.id.tv_exception).setVisibility(View.GONE);
                }

                layout.addView(v);
            }

        } catch (Exception ex) {
            Log.e("feed comments view exc", ex.toString());
        }
    }

    /* Add Invoice Attachment row, or the header row */
    @SuppressLint("InflateParams")
    private void feedHorizontalInvoiceView(JSONObject jsonObjNames, Boolean isHeader) {
        try {
            // Adds one row to the attachment table: the header row uses bold labels from string
            // resources, while a data row shows the file name, queue, uploader and date. The
            // header call passes null JSON, so that object is only read in the data branch.
            LinearLayout layout = findViewById(R.id.invoice_attachment_values);
            View v = LayoutInflater.from(this).inflate(R.layout.row_include_invoice_attachment, null, false);
            TextView tvDocument = v.findViewById(R.id.tv_document);
            TextView tvUploadedQueue = v.findViewById(R.id.tv_uploaded_queue);
            TextView tvUploadedBy = v.findViewById(R.id.tv_uploaded_by);
            TextView tvDate = v.findViewById(R.id.tv_date);

            if (!isHeader) {

                String document = jsonObjNames.optString("inatFileName");
                String uploadedQueue = jsonObjNames.optString("inIsArcheive");
                String uploadedBy = jsonObjNames.optString("usUserName");
                String date = jsonObjNames.optString("inatFileDate");
                tvDocument.setText(document);
                tvDocument.setTextColor(ContextCompat.getColor(InvoiceDetailsActivity.this, R.color.colorPrimaryDark));
                tvDocument.setPaintFlags(tvDocument.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Tapping the underlined file name requests that attachment by its auto id through
                // getImagePath.
                tvDocument.setOnClickListener(view -> {
                    getImagePath(jsonObjNames.optString("inatInvoiceAttachmentAutoId"));
                });
                tvUploadedQueue.setText(uploadedQueue);
                tvUploadedBy.setText(uploadedBy);
                tvDate.setText(date);
            } else {
                tvDocument.setText(getResources().getString(R.string.tv_document));
                tvUploadedQueue.setText(getResources().getString(R.string.tv_uploaded_queue));
                tvUploadedBy.setText(getResources().getString(R.string.tv_uploaded_by));
                tvDate.setText(getResources().getString(R.string.tv_date));

                tvDocument.setTypeface(null, Typeface.BOLD);
                tvUploadedQueue.setTypeface(null, Typeface.BOLD);
                tvUploadedBy.setTypeface(null, Typeface.BOLD);
                tvDate.setTypeface(null, Typeface.BOLD);
            }
            layout.addView(v);
        } catch (Exception ex) {
            Log.e("invoice attachment exc", ex.toString());
        }
    }

    /**
     * Handles the approver picked in ApproverSelectionActivity: the "result" extra holds a JSON
     * array, which is stored for Reassign and then rendered like setNextApprover does. It then
     * swaps the main button bar for linearLayout1. Null data or bad JSON is logged to Crashlytics,
     * and myJSONResult is left unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled selections are ignored.
        if (requestCode == APPROVER_SELECTION && resultCode == RESULT_OK) {
            try {
                String result = data.getStringExtra("result");
                JSONArray jsonArray = new JSONArray(result);
                // Stored before rendering, so a later failure while drawing rows still keeps the
                // selection for Reassign.
                myJSONResult = jsonArray;
                LinearLayout layout = findViewById(R.id.nextApprover1);
                layout.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject nameMap = (JSONObject) jsonArray.get(i);
                    String value = nameMap.optString("value");
                    if (value.equals(SharedPreferencesUtils.getParam(this, "temp_emp_email", ""))) {
                        TextView txt = new TextView(this);
                        txt.setText("You are the final approver for this invoice!!!");
                        txt.setTextColor(ContextCompat.getColor(InvoiceDetailsActivity.this, R.color.red_btn_bg_pressed_color));
                        txt.setPadding(10, 10, 10, 10);
                        layout.addView(txt);
                        break;
                    }
                }
                if (layout.getChildCount() <= 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject nameMap = (JSONObject) jsonArray.get(i);
                        feedView(nameMap, R.id.nextApprover1);
                    }
                }
                (findViewById(R.id.linearLayout)).setVisibility(View.GONE);
                (findViewById(R.id.linearLayout1)).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
        }
    }

    /**
     * Dispatches every registered click by view id; any exception, such as a missing tag on
     * editGL, is logged and the click does nothing further.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.editGL:
                    // The activity reference is handed to the singleton before GLHome opens;
                    // toString on an unset tag throws, so GLHome only opens once both tags are
                    // set.
                    singleton.setActivity(this);
                    Intent intent = new Intent(this, GLHome.class);
                    intent.putExtra("companyLocation", view.getTag(R.string.location_value).toString());
                    intent.putExtra("companyLocalName", view.getTag(R.string.company_value).toString());
                    startActivity(intent);
                    break;
                case R.id.invoiceDescriptionText:
                    LinearLayout invoiceDescriptionContainer = findViewById(R.id.invoice_description_child_container);
                    // The arrow icon flips with each collapse or expand of the description
                    // section.
                    if (invoiceDescriptionContainer.getVisibility() == View.VISIBLE) {
                        invoiceDescriptionContainer.setVisibility(View.GONE);
                        invoiceDescriptionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_up_24, 0);
                    } else {

                        invoiceDescriptionContainer.setVisibility(View.VISIBLE);
                        invoiceDescriptionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_down_24, 0);
                    }
                    break;
                case R.id.specialInstructionText:
                    LinearLayout specialInstructionContainer = findViewById(R.id.special_instruction_child_container);
                    if (specialInstructionContainer.getVisibility() == View.VISIBLE) {
                        specialInstructionContainer.setVisibility(View.GONE);
                        specialInstructionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_up_24, 0);
                    } else {

                        specialInstructionContainer.setVisibility(View.VISIBLE);
                        specialInstructionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_down_24, 0);
                    }
                    break;
                case R.id.searchApprover:
                    // The result is handled in onActivityResult under APPROVER_SELECTION.
                    Intent i = new Intent(this, ApproverSelectionActivity.class);
                    startActivityForResult(i, APPROVER_SELECTION);
                    break;
                case R.id.btn_approve:
                    // The label passed here is also the "action" value sent by serviceCall, so it
                    // must match what the server expects.
                    confirmDialog(SweetAlertDialog.NORMAL_TYPE, "Approve", "");
                    break;
                case R.id.btn_save:
                    confirmDialog(SweetAlertDialog.NORMAL_TYPE, "Save", "");
                    break;
                case R.id.btn_cancel:
                    // Restores the main button bar, rebuilds the original next approvers from the
                    // stored response, and drops the picked approver so Reassign needs a new
                    // choice.
                    findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.linearLayout1).setVisibility(View.GONE);
                    if (myResponse != null) {
                        setNextApprover(myResponse.getJSONObject("fields"));
                    }
                    myJSONResult = null;
                    break;
                case R.id.btn_reject:
                    // Reject goes through its own dialog because it needs an exception reason.
                    rejectPopup();
                    break;
                case R.id.btn_reassign:
                    confirmDialog(SweetAlertDialog.NORMAL_TYPE, "Reassign", "");
                    break;
                case R.id.title_comments_History_count:
                    LinearLayout commentsHistory = findViewById(R.id.commentsHistory);
                    // The comment-history list toggles between shown and hidden, and the header
                    // arrow changes to match.
                    if (commentsHistory.getVisibility() == View.GONE) {
                        commentsHistory.setVisibility(View.VISIBLE);
                        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_up_24, 0);
                    } else {
                        commentsHistory.setVisibility(View.GONE);
                        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_down_24, 0);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("on click exc", ex.toString());
        }
    }

    /**
     * Shows a modal reject dialog with the exception spinner and a comments box prefilled from the
     * main comments field. Send only proceeds when a real reason is selected. The spinner is kept
     * in a field because serviceCall reads its selected position.
     */
    private void rejectPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.row_exception);
        dialog.setCancelable(false);
        exceptionSpinnerList = dialog.findViewById(R.id.exceptionList);
        final EditText comments = dialog.findViewById(R.id.et_comments);
        Button dialogButton = dialog.findViewById(R.id.button1);
        Button dialogButtonCancel = dialog.findViewById(R.id.btn_cancel);
        final TextView txtCount = dialog.findViewById(R.id.tv_comments_count);
        comments.setText(etComments.getText().toString());
        // The counter starts from the prefilled text, for example 250 - 60 = 190 for 60 copied
        // characters.
        txtCount.setText("" + (250 - comments.getText().toString().length()));
        comments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count1) {
                int charLength = comments.getText().toString().length();
                txtCount.setText("" + (250 - charLength));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Filled from exceptionLabelList, so position 0 is the prompt and real reasons start at 1.
        exceptionSpinnerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, exceptionLabelList));


        dialog.show();
        dialogButton.setOnClickListener(view -> {
            // Position 0 is the prompt, so only a real reason closes the dialog and sends
            // "Reject".
            if (exceptionSpinnerList.getSelectedItemPosition() > 0) {
                try {
                    dialog.cancel();
                    // The comments edited in this dialog are the ones sent.
                    etComments.setText(comments.getText().toString());
                    serviceCall("Reject");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With the prompt still selected, the error icon and red text are put on the
                // spinner's displayed prompt view.
                TextView spinnerTextView = (TextView) exceptionSpinnerList.getSelectedView();
                spinnerTextView.setError("Please select exception reason to reject invoice");
                spinnerTextView.setTextColor(Color.RED);
            }
        });

        dialogButtonCancel.setOnClickListener(v -> dialog.cancel());
    }

    /**
     * Asks for a yes/no confirmation titled with the action; yes runs serviceCall for that action,
     * and no just closes. A JSONException from serviceCall skips the cancel call, so the
     * confirmation stays open.
     */
    private void confirmDialog(int type, String action, String message) {
        try {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, type)
                    .setTitleText(action)
                    .setCancelText("No")
                    .setConfirmText("Yes")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            try {
                                // serviceCall can return early with its own warning or toast, for
                                // example when GL is missing; the confirmation still closes
                                // afterwards.
                                serviceCall(action);
                                if (sDialog != null) {
                                    sDialog.cancel();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            pDialog.show();

        } catch (Exception e) {
            Log.e("confirm dialog exc", e.toString());
        }
    }

    /**
     * Builds the action body from preferences, the singleton and the values kept from the view
     * response. The exception fields default to empty and are filled only for Reject. The checks
     * for GL and reassign run after the body is built, and an early return sends nothing.
     */
    private void serviceCall(final String action) throws JSONException {

        String roleName = (String) SharedPreferencesUtils.getParam(this, "roleName", "Approver");
        String employeeId = (String) SharedPreferencesUtils.getParam(this, "employeeId", "");
        String customerId = (String) SharedPreferencesUtils.getParam(this, "customerId", "");

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("urn", singleton.getUrn());
        jsonBody.put("action", action);
        jsonBody.put("routeTo", routeTo);
        jsonBody.put("employeeId", employeeId);
        jsonBody.put("customerId", customerId);
        jsonBody.put("autoId", singleton.getAutoId());
        jsonBody.put("queueCode", queueCode);
        jsonBody.put("roleName", roleName);
        jsonBody.put("taskStatus", status);
        jsonBody.put("exceptionCode", "");
        jsonBody.put("exceptionTargetQueue", "");
        jsonBody.put("exceptionReason", "");
        // The comments always come from the main comments field, whichever action is sent.
        jsonBody.put("exceptionComments", etComments.getText().toString());
        // The spinner position is shifted past the prompt; for example, position 2 selects
        // exceptionList.get(1), the second reason.
        if (action.equals("Reject") && exceptionSpinnerList.getSelectedItemPosition() > 0) {
            InvoiceException expObj = exceptionList.get(exceptionSpinnerList.getSelectedItemPosition() - 1);
            jsonBody.put("exceptionCode", expObj.getExpId());
            jsonBody.put("exceptionTargetQueue", expObj.getExpTargetQueue());
            jsonBody.put("exceptionReason", expObj.getExpLabel());
        }

        // A hidden ll_add_gl container is taken to mean no GL entries, which blocks Approve
        // whenever GL is required.
        if (action.equals("Approve") && isGLRequired) {
            LinearLayout glListLayout = findViewById(R.id.ll_add_gl);
            if (glListLayout.getVisibility() == View.GONE) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(InvoiceDetailsActivity.this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText(getResources().getString(R.string.warning));
                sweetAlertDialog.setContentText("GL Code is mandatory");
                sweetAlertDialog.setConfirmText("Ok");
                sweetAlertDialog.show();
                return;
            }
        }

        // Reassign needs a picked approver; entries 4, 0 and 1 of the returned array provide id,
        // name and email, and a shorter array throws a JSONException to the caller.
        if (action.equals("Reassign")) {
            if (myJSONResult == null) {
                Toast.makeText(getApplicationContext(), "select approver for reassign", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonBody2 = new JSONObject();
            jsonBody2.put("approverId", myJSONResult.getJSONObject(4).optString("value"));
            jsonBody2.put("approverName", myJSONResult.getJSONObject(0).optString("value"));
            jsonBody2.put("approverEmail", myJSONResult.getJSONObject(1).optString("value"));

            jsonBody.put("reassign", jsonBody2);
        }
        post(jsonBody, action);
    }

    /**
     * Sends an action body wrapped as Base64 text in invoiceObj and turns the progress dialog into
     * the result alert. A "fail" status with a non-hot-stop validation offers a retry that resends
     * the same body, marked as acknowledged. A success alert's Ok closes this screen. Each call,
     * including a retry, creates its own progress dialog.
     */
    private void post(final JSONObject jsonReqbody, final String actType) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);

        // Base64.DEFAULT wraps the output with line breaks every 76 characters, so the server must
        // accept wrapped Base64.
        String encoded = Base64.encodeToString(jsonReqbody.toString().getBytes(), Base64.DEFAULT);
        Log.d("encoded Obj", encoded);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("invoiceObj", encoded);
            Log.d("Invice Obj", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = Network.postRequest("https://invoice-portal.example/rest/myqueue/approval/confirm",
                jsonObject, new INetwork() {

                    @Override
                    public void success(final JSONObject response) {
                        Log.d("Invice success", response.toString());
                        // Set for every response that reaches success, before its status is
                        // checked.
                        MyApplication.getInstance().getBack = 1;
                        String message = "";
                        // A missing message reads as empty; a missing status leaves "Success".
                        String status = "Success";
                        try {
                            message = response.optString("message");
                            status = response.getString("status");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The match is case-sensitive: only statuses beginning with lowercase
                        // "fail" take the error path.
                        if (status.startsWith("fail")) {
                            try {
                                JSONArray jsonArray = response.optJSONArray("validation");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject listObj = jsonArray.getJSONObject(0);
                                    // A validation whose lqvHotStop is "false" is a soft stop: its
                                    // lqvMessage is shown with Ok and Cancel, and Ok resends the
                                    // request.
                                    if (listObj.optString("lqvHotStop").equalsIgnoreCase("false")) {
                                        pDialog.setTitleText(status)
                                                .setContentText(listObj.optString("lqvMessage"))
                                                .setConfirmText("Ok")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                        try {
                                                            // The first validation entry gets lqvUserAction
                                                            // true, and the array is attached to the original
                                                            // body before it is resent through post.
                                                            JSONArray jsonArray = response.getJSONArray("validation");
                                                            JSONObject listObj = jsonArray.getJSONObject(0);
                                                            listObj.put("lqvUserAction", true);
                                                            jsonReqbody.put("validation", jsonArray);

                                                            post(jsonReqbody, actType);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).setCancelText("Cancel").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                            }
                                        });

                                        // changeAlertType turns the same progress dialog into an
                                        // error alert in place, with no second dialog.
                                        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    } else {
                                        // A hot stop shows the top-level message instead of the
                                        // validation message and offers no retry.
                                        pDialog.setTitleText(status)
                                                .setContentText(message)
                                                .setConfirmText("Ok")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                    }
                                                });
                                        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    }
                                } else {
                                    // An empty or missing validation array is shown like a hot
                                    // stop, using the top-level message.
                                    pDialog.setTitleText(status)
                                            .setContentText(message)
                                            .setConfirmText("Ok")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                }
                                            });
                                    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                }
                            } catch (Exception e) {
                                // Any other failure here is only logged, and the progress dialog
                                // is left showing as it was.
                                FirebaseCrashlytics.getInstance().log(e.toString());
                            }

                        } else {
                            pDialog.setTitleText(status)
                                    .setContentText(message)
                                    .setConfirmText("Ok")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                            // Marks that the invoice changed before closing, so
                                            // other screens can see this through the singleton.
                                            singleton.setInvoiceChangesDone(true);
                                            finish();
                                        }
                                    });

                            pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    }

                    @Override
                    public void fail(String result) {
                        // On failure only the progress dialog closes; the body is not resent.
                        if (pDialog != null) {
                            pDialog.cancel();
                        }
                    }

                },pDialog);
        MyApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Asks the server for an attachment's image details by its auto id; on a "success" status, in
     * any case, it opens DocViewerActivity with imageFileUrl. Any other status shows the server
     * message as a toast, or a fixed fallback text when the message is empty.
     */
    private void getImagePath(String autoId){
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("inatInvoiceAttachmentAutoId", autoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = Network.postRequest("https://invoice-portal.example/rest/myqueue/attachment/getImageDetails",
                jsonBody, new INetwork() {

                    @Override
                    public void success(JSONObject response) {
                        // The progress dialog closes first, whatever the outcome of the response.
                        if (pDialog != null) {
                            pDialog.cancel();
                        }
                        try {
                            String status = response.optString("status");
                            String message = response.optString("message");

                            if (status.equalsIgnoreCase("success")) {
                                String imageUrl =  response.optString("imageFileUrl");
                                Intent doc = new Intent(InvoiceDetailsActivity.this, DocViewerActivity.class);
                                doc.putExtra("imageUrl",imageUrl);
                                startActivity(doc);
                            } else {
                                Toast.makeText(getApplicationContext(), (message.equalsIgnoreCase("") ? "Error while fetching attachment" : message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void fail(String result) {
                        if (pDialog != null) {
                            pDialog.cancel();
                        }
                    }
                },pDialog);
        MyApplication.getInstance().addToRequestQueue(jsObjRequest);
    }
}

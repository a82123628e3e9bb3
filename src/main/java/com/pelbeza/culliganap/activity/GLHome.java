/*
 * Lets a user split an invoice amount into GL distribution entries. initData's server response
 * supplies a field-definition map, which createDynamicFields turns into tagged form rows, and an
 * entry list, which createGLList turns into cards plus a running balance. Later code finds views
 * by tag, so map keys, view tags and the Span, Container and ProgressBar suffixes must match. Add,
 * update, edit and delete go through the server, which returns either a field map to redisplay or
 * a fresh entry list. glJsonMap holds live field state and is replaced by several responses;
 * tempGLJsonMap stays a blank template for clear().
 */
package com.pelbeza.culliganap.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.culliganap.CustomAutoCompleteView;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.MySingleton;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLHome extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Process-wide holder of the invoice context (urn, approver id, invoice type, amount, role,
     * business unit). Read here and written only for the role name.
     */
    private MySingleton singleton;
    /**
     * Payload of the first request. It is also kept as the lookup table behind getValue, so its
     * keys become the ids sent with every later request.
     */
    private JSONObject dataGLHome;
    /**
     * Live field map keyed by field name. constructJSONforGLElements writes the form's current
     * values into it, and checkCodeValidation, addGL, updateGL and editGL may swap in a whole new
     * object from the server.
     */
    private JSONObject glJsonMap;
    /**
     * Second parse of the same field JSON, kept separate so edits to glJsonMap never reach it.
     * clear() redisplays it to reset the form, and bindAutoComplete stores the first company code
     * into it.
     */
    private JSONObject tempGLJsonMap;
    /**
     * Auto id of the entry most recently opened by editGL. updateGL sends it to say which entry to
     * overwrite.
     */
    private String tempGLAutoId;
    /**
     * Set true once any add, update or delete succeeds. Closing then asks for confirmation.
     */
    private boolean changesMade;
    /**
     * Table that holds every dynamic field row. All tag lookups search only inside it, so a view
     * outside this table is never found by tag.
     */
    private TableLayout layout;
    /**
     * Operation string from the first response. createDynamicFields reads it to decide whether to
     * add the approval-limit row, and it is appended to each entry's edit/delete tag.
     */
    private String operation;
    /**
     * Name of the last field whose description came back as "-Invalid Code". While it is
     * non-empty, addGL and updateGL refuse to submit.
     */
    private String validateDesc;
    /**
     * Approval-limit state as text: "true", "false" or empty. addGL, updateGL and editGL turn
     * anything other than "false" into "true", and settingCurrentObjectValue picks the limit
     * message from it.
     */
    private String limitReached = "";
    /**
     * Makes the company-code auto-fill in bindAutoComplete run only once. It is cleared on the
     * first response that has any suggestions.
     */
    private boolean isCompanyCodeFirstTime = true;
    private Button btnAdd, btnUpdate, btnSave;
    /**
     * Raw JSON text of the latest entry list from add, update or delete.
     */
    private String tempGLDataJson;
    /**
     * Remaining amount shown to the user, written by createGLList. saveGL parses it back and lets
     * saving proceed only when it equals zero.
     */
    private EditText etBalAmount;
    LinearLayout entryContainer;
    private View btnShowAddContainer, dynamicContainer;
    /**
     * True only while editGL fills the form, so the text watchers in setListner skip their lookups
     * during that programmatic fill.
     */
    boolean edit = false;

    /**
     * Cuts a value to two decimals toward zero: FLOOR for positives, CEILING otherwise. Going
     * through String.valueOf keeps the decimal digits as printed instead of the binary expansion
     * of the double. Example: 12.349 becomes 12.34 and -12.349 becomes -12.34.
     */
    private static BigDecimal truncateDecimal(double x) {
        if (x > 0) {
            return new BigDecimal(String.valueOf(x)).setScale(2, BigDecimal.ROUND_FLOOR);
        } else {
            return new BigDecimal(String.valueOf(x)).setScale(2, BigDecimal.ROUND_CEILING);
        }
    }

    /**
     * Keeps the page invisible until initData's response arrives. A JSONException while building
     * the first request is only logged, which leaves the page hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glhome);
        findViewById(R.id.page).setVisibility(View.INVISIBLE);
        try {
            // Keeps the soft keyboard closed when the screen opens, so the user sees the form
            // before typing.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            initView();
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the fixed views and routes all button clicks to this activity's onClick. The
     * dynamic form and its "show add" toggle both start GONE; showDynamicFields picks the right
     * one once the entry list is known.
     */
    private void initView() {
        btnAdd = findViewById(R.id.btn_add);
        btnUpdate = findViewById(R.id.btn_update);
        btnSave = findViewById(R.id.btn_save);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        etBalAmount = findViewById(R.id.et_bal_amount);
        dynamicContainer = findViewById(R.id.ll_dynamic_container);
        btnShowAddContainer = findViewById(R.id.btn_show_add_layout);
        btnShowAddContainer.setOnClickListener(this);
        btnShowAddContainer.setVisibility(View.GONE);
        dynamicContainer.setVisibility(View.GONE);
        entryContainer = findViewById(R.id.entryContainer);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The action-bar up arrow just finishes the activity. It ignores unsaved changes, unlike the
     * close button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        return switch (item.getItemId()) {
            case android.R.id.home -> {
                finish();
                yield true;
            }
            default -> super.onOptionsItemSelected(item);
        };
    }

    /**
     * Builds the request that opens this invoice for editing. The role read from preferences
     * defaults to "Approver" and is pushed back into the singleton so later payloads use the same
     * value. Throws JSONException only while filling dataGLHome, before anything is sent.
     */
    private void initData() throws JSONException {
        singleton = MySingleton.getInstance();
        changesMade = false;
        String roleNameFromSharedPreference = (String) SharedPreferencesUtils.getParam(GLHome.this, "roleName", "Approver");
        singleton.setRoleName(roleNameFromSharedPreference);
        String employeeId = (String) SharedPreferencesUtils.getParam(GLHome.this, "employeeId", "");
        String customerId = (String) SharedPreferencesUtils.getParam(GLHome.this, "customerId", "");
        dataGLHome = new JSONObject();
        dataGLHome.put("invoiceurn", singleton.getUrn());
        dataGLHome.put("operation", "Edit");
        dataGLHome.put("maApproverID", singleton.getApproveID());
        dataGLHome.put("employeeId", employeeId);
        dataGLHome.put("customerId", customerId);
        dataGLHome.put("roleName", singleton.getRoleName());
        dataGLHome.put("selectInvoiceType", singleton.getInvoiceType());
        dataGLHome.put("status", "In Process");
        // On success the page is shown, the operation is stored, the field JSON is parsed into
        // glJsonMap and tempGLJsonMap, the form is built, and then the entry list is drawn.
        // Operation must be set before createDynamicFields because the textarea branch reads it.
        JsonObjectRequest jsonObjectRequest = Network.postRequestWithDialog(GLHome.this, "https://ap-portal.example/rest/gl/glhome", dataGLHome, new INetwork() {
            @Override
            public void success(JSONObject jsonData) {
                findViewById(R.id.page).setVisibility(View.VISIBLE);
                try {
                    operation = jsonData.getString("Operation");
                    String strJsonGlAdmin = jsonData.getString("jsonGLAdmin");
                    // Parsing twice gives two independent objects. Writes into glJsonMap therefore
                    // never change the reset template.
                    glJsonMap = new JSONObject(strJsonGlAdmin);
                    tempGLJsonMap = new JSONObject(strJsonGlAdmin);
                    createDynamicFields(glJsonMap);
                    // A missing list key is treated as no entries: createGLList then hides the
                    // list, opens the form and sets the balance to the full invoice amount.
                    if (jsonData.has("tempgldatajson")) {
                        String tempGLDataJson = jsonData.getString("tempgldatajson");
                        JSONArray listGLObjects = new JSONArray(tempGLDataJson);
                        createGLList(listGLObjects);
                    } else {
                        createGLList(new JSONArray());
                    }
                } catch (JSONException e) {
                    // A malformed response leaves the page visible but possibly only partly built.
                    e.printStackTrace();
                }
            }

            // Failure does nothing here, so the page stays invisible.
            @Override
            public void fail(String message) {
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Redraws the entry cards and recomputes the balance as invoice amount minus the sum of the
     * entries' glamount values. Example: invoice "1,250.00" with entries 500 and 300.5 gives 1250
     * − 800.5, shown as "449.50". An entry whose amount does not parse is still drawn but left out
     * of the sum.
     */
    private void createGLList(JSONArray listGLObjects) throws JSONException {
        double tempMainAmount = 0;
        if (listGLObjects.length() > 0) {
            entryContainer.setVisibility(View.VISIBLE);
            // Clearing first lets add, update and delete call this repeatedly without stacking
            // duplicate cards.
            entryContainer.removeAllViews();
            showDynamicFields(false);
            int flag = 0;
            for (int i = 0; i < listGLObjects.length(); i++) {
                JSONObject o = (JSONObject) listGLObjects.get(i);
                // flag is always i + 1, so only the final entry passes isLast = true and hides its
                // divider.
                flag = flag + 1;
                setGLValuesInTable(o, flag == listGLObjects.length());
                try {
                    tempMainAmount += Double.parseDouble(o.getString("glamount"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            entryContainer.setVisibility(View.GONE);
            showDynamicFields(true);
        }
        EditText etTotalAmount = findViewById(R.id.et_total_amount);
        String invoiceAmt = singleton.getInvoiceAmt();
        // A null or empty invoice amount counts as zero, so the balance becomes minus the entries'
        // sum.
        if (invoiceAmt == null || invoiceAmt.equals("")) {
            invoiceAmt = "0.00";

        }
        // Grouping commas are removed because Double.parseDouble rejects text like "1,250.00".
        invoiceAmt = invoiceAmt.replaceAll(",", "");
        etTotalAmount.setText(invoiceAmt);
        double totalAmount = Double.parseDouble(invoiceAmt);
        tempMainAmount = totalAmount - tempMainAmount;
        // The balance is shown to two decimals with a point in every locale. saveGL reads this
        // exact text back, so a remainder that rounds to "0.00" or "-0.00" counts as fully
        // distributed.
        etBalAmount.setText(String.format(Locale.US, "%.2f", tempMainAmount));
    }

    /**
     * true shows the form and hides the toggle button; false does the reverse, each with a 500 ms
     * slide animation. A request to show the form while it is already visible is skipped, so the
     * animation is not replayed, but a request to hide always runs.
     */
    private void showDynamicFields(boolean b) {
        if (!(b && dynamicContainer.getVisibility() == View.VISIBLE)) {
            if (b) {
                YoYo.with(Techniques.SlideInDown).duration(500).playOn(dynamicContainer);
                YoYo.with(Techniques.SlideOutUp).duration(500).playOn(btnShowAddContainer);
            } else {
                YoYo.with(Techniques.SlideOutUp).duration(500).playOn(dynamicContainer);
                YoYo.with(Techniques.SlideInDown).duration(500).playOn(btnShowAddContainer);
            }
            dynamicContainer.setVisibility(b ? View.VISIBLE : View.GONE);
            btnShowAddContainer.setVisibility(b ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds one or two table rows per map entry according to gladFieldType: autocomplete, hidden,
     * text or textarea. Any other type adds nothing. Each input is tagged with its gladType, while
     * the rest of the class looks views up by map key, so a field is only reachable when its
     * gladType equals its key. Rows appear in the map's key iteration order.
     */
    private void createDynamicFields(JSONObject glJsonMap) throws JSONException {
        TableRow tr;
        layout = findViewById(R.id.tl_dynamic_fields);
        Iterator<String> glIterate = glJsonMap.keys();

        while (glIterate.hasNext()) {
            String glJsonArrayKey = glIterate.next();
            JSONObject glObjects = glJsonMap.getJSONObject(glJsonArrayKey);
            String fieldType = glObjects.getString("gladFieldType");
            // Label takes 0.4 and input 0.6 of the row's weightSum of 1.0 set in getTableRow, with
            // widths of zero so the weights decide the split.
            TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f);
            TableRow.LayoutParams params3 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f);
            params3.setMargins(0, 5, 0, 5);

            if (fieldType.equals("autocomplete")) {
                tr = getTableRow(glObjects.getString("gladType"), layout);
                TextView autoLabel = new TextView(GLHome.this);
                autoLabel.setLayoutParams(params);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(glObjects.getString("gladDisplayLabel"));
                // start is taken after the label text, so the red span covers only the " *"
                // mandatory marker.
                int start = spannableStringBuilder.length();
                if (glObjects.optString("gladMandatory", "N").equalsIgnoreCase("Y")) {
                    spannableStringBuilder.append(" *");
                }
                int end = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                autoLabel.setText(spannableStringBuilder);
                tr.addView(autoLabel);
                // gladMinChar (default 4) controls when setListner starts network lookups.
                // setThreshold(1) lets the dropdown show the fetched list from the first typed
                // character.
                CustomAutoCompleteView autoEt = new CustomAutoCompleteView(this, glObjects.optInt("gladMinChar", 4));
                autoEt.setTag(glObjects.getString("gladType"));
                autoEt.setLayoutParams(params3);
                autoEt.setSingleLine();
                autoEt.setTextSize(14);
                autoEt.setHeight(70);
                autoEt.setThreshold(1);
                autoEt.setInputType(InputType.TYPE_CLASS_TEXT);
                autoEt.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_rounded_corner));
                autoEt.setOnFocusChangeListener(this);
                // Acts on the currently focused view rather than on autoEt, because the focused
                // field is the one whose dropdown was tapped. Items containing "Invalid" are
                // ignored.
                autoEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View arg1, int index, long arg3) {
                        Log.i("onItemClick " + arg1.getTag(), "onItemClick" + arg1.getTag());

                        View currentFocus = getCurrentFocus();
                        if (currentFocus == null) return;
                        CustomAutoCompleteView customAutoCompleteView = ((CustomAutoCompleteView) currentFocus);
                        String data = (String) av.getItemAtPosition(index);
                        if (data.contains("Invalid")) return;
                        try {
                            String currentObject = (String) customAutoCompleteView.getTag();
                            // For a quench account the suggestion is "code|description";
                            // everywhere else it is split on "-". Example: "4000-Sales" puts
                            // "4000" in the field and "Sales" in the read-only Span field below
                            // it. Only the first two parts are used, so a description containing
                            // "-" is cut at that point.
                            if (glObjects.getString("gladERP").toLowerCase().startsWith("quench") && currentObject.equalsIgnoreCase("account")) {
                                String[] vals = data.split("\\|");
                                customAutoCompleteView.setText(vals[0]);
                                ((EditText) layout.findViewWithTag(currentObject + "Span")).setText(vals[1]);
                            } else {
                                String[] vals = data.split("-");
                                customAutoCompleteView.setText(vals[0]);
                                ((EditText) layout.findViewWithTag(currentObject + "Span")).setText(vals[1]);
                            }
                        } catch (Exception e) {
                            // An item with no second part throws on vals[1]. The error is sent to
                            // Crashlytics and the field keeps whatever text was already set.
                            FirebaseCrashlytics.getInstance().log(e.toString());
                        }
                        // Closes the keyboard after a pick so the dropdown and keyboard don't
                        // cover the next field.
                        hideKeyboard();
                    }
                });
                tr.addView(autoEt);
                // This progress bar sits in the input row and is handed to the autocomplete view
                // as its loading indicator. It starts invisible.
                ProgressBar pb = new ProgressBar(GLHome.this, null, android.R.attr.progressBarStyleSmall);
                pb.setVisibility(View.INVISIBLE);
                tr.addView(pb);
                autoEt.setLoadingIndicator(pb);
                // Second row for the same field: an empty label cell and a disabled EditText
                // tagged gladType + "Span". onItemClick and settingCurrentObjectValue write the
                // code's description into it.
                tr = getTableRow(glObjects.getString("gladType"), layout);
                TextView autoSpanLabel = new TextView(GLHome.this);
                autoSpanLabel.setLayoutParams(params);
                tr.addView(autoSpanLabel);
                EditText autoSpanEt = new EditText(this);
                autoSpanEt.setTag(glObjects.getString("gladType") + "Span");
                autoSpanEt.setEnabled(false);
                autoSpanEt.setLayoutParams(params3);
                autoSpanEt.setTextSize(14);
                autoSpanEt.setHeight(70);
                autoSpanEt.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_disabled_rounded_corner));
                tr.addView(autoSpanEt);

                pb = new ProgressBar(GLHome.this, null, android.R.attr.progressBarStyleSmall);
                pb.setVisibility(View.INVISIBLE);
                // The ProgressBar-tagged spinner in the description row is created invisible and
                // is not connected to the autocomplete view here.
                pb.setTag(glObjects.getString("gladType") + "ProgressBar");
                tr.addView(pb);

                // Listeners are attached only after both rows exist, because their handlers look
                // up sibling fields by tag in layout.
                setListner(autoEt, glObjects);

                // The company code is pre-filled from the "companyLocation" intent extra, which
                // must be present. Because the watcher is already attached, setText can also fire
                // a lookup; the explicit call that follows cancels pending "et" requests and
                // queues the one with isFirstTime = true.
                if (glObjects.getString("gladType").equals("companyCode")) {
                    autoEt.setText(getIntent().getExtras().getString("companyLocation"));
                    bindAutoComplete(autoEt.getTag().toString(), getIntent().getExtras().getString("companyLocation"), glObjects, true);
                }
            }

            // Hidden fields get a GONE TextView. constructJSONforGLElements and validateViewFields
            // only consider VISIBLE views, so these are skipped there, but
            // settingCurrentObjectValue still writes their text.
            if (fieldType.equals("hidden")) {
                tr = getTableRow(glObjects.getString("gladType"), layout);
                TextView labelText = new TextView(GLHome.this);
                labelText.setTag(glObjects.getString("gladType"));
                labelText.setVisibility(View.GONE);
                tr.addView(labelText);
            }

            // Plain input with a mandatory marker. Selecting all on focus lets a new value replace
            // the old one, and the focus listener triggers server validation for glamount and
            // costcenter when focus leaves.
            if (fieldType.equals("text")) {
                tr = getTableRow(glObjects.getString("gladType"), layout);
                TextView textText = new TextView(GLHome.this);
                textText.setLayoutParams(params);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(glObjects.getString("gladDisplayLabel"));
                int start = spannableStringBuilder.length();
                if (glObjects.optString("gladMandatory", "N").equalsIgnoreCase("Y")) {
                    spannableStringBuilder.append(" *");
                }
                int end = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textText.setText(spannableStringBuilder);
                tr.addView(textText);
                EditText textEt = new EditText(this);
                textEt.setTag(glObjects.getString("gladType"));
                textEt.setLayoutParams(params3);
                textEt.setTextSize(14);
                textEt.setHeight(70);
                textEt.setSelectAllOnFocus(true);
                textEt.setOnFocusChangeListener(this);
                textEt.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_rounded_corner));
                tr.addView(textEt);
                // Any type whose name contains "amount", such as glamount or gstamount, gets a
                // signed decimal number keyboard and starts empty. Other text fields use the plain
                // text keyboard.
                if (glObjects.getString("gladType").toLowerCase().contains("amount")) {
                    textEt.setText("");
                    textEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                } else {
                    textEt.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Spinner tagged gladType + "ProgressBar", added invisible next to the input.
                ProgressBar progressBar = new ProgressBar(GLHome.this, null, android.R.attr.progressBarStyleSmall);
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setTag(glObjects.getString("gladType") + "ProgressBar");
                tr.addView(progressBar);
            }

            // Builds a label row with a "desCount" counter on the right, then a full-width
            // three-line input whose LengthFilter enforces gladMaxLength (default 30).
            if (fieldType.equals("textarea")) {
                tr = getTableRow(glObjects.getString("gladType"), layout);
                TextView textAreaText = new TextView(GLHome.this);
                textAreaText.setText(glObjects.getString("gladDisplayLabel"));
                textAreaText.setLayoutParams(params);
                tr.addView(textAreaText);

                InputFilter[] FilterArray = new InputFilter[1];
                int maxCharLength = glObjects.optInt("gladMaxLength", 30);
                FilterArray[0] = new InputFilter.LengthFilter(maxCharLength);

                textAreaText = new TextView(GLHome.this);
                textAreaText.setTag("desCount");
                textAreaText.setText(maxCharLength + " characters remaining");
                textAreaText.setGravity(Gravity.RIGHT);
                textAreaText.setLayoutParams(params3);
                tr.addView(textAreaText);

                TableRow.LayoutParams areaParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                tr = getTableRow(glObjects.getString("gladType"), layout);
                EditText textAreaEt = new EditText(GLHome.this);
                textAreaEt.setTag(glObjects.getString("gladType"));
                textAreaEt.setMaxLines(3);
                textAreaEt.setLines(3);
                textAreaEt.setFilters(FilterArray);
                textAreaEt.setGravity(Gravity.TOP);
                textAreaEt.setLayoutParams(areaParams);
                textAreaEt.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_rounded_corner));
                // Updates the counter on every change. Example: with the limit 30 and 12
                // characters typed it shows "18 characters remaining". findViewWithTag returns the
                // first "desCount" view in the table.
                textAreaEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        TextView tv = layout.findViewWithTag("desCount");
                        tv.setText(maxCharLength - charSequence.length() + " characters remaining");
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                tr.addView(textAreaEt);
                // Only in Edit operation is the hidden, bold approval-limit row added.
                // settingCurrentObjectValue later fills it when a "limitreached" key is displayed.
                if (operation.equals("Edit")) {
                    tr = getTableRow(glObjects.getString("gladType"), layout);
                    TextView textAreaSpanText = new TextView(GLHome.this);
                    textAreaSpanText.setTag("appLimitSpan");
                    textAreaSpanText.setVisibility(View.GONE);
                    textAreaSpanText.setGravity(Gravity.CENTER);
                    textAreaSpanText.setTypeface(null, Typeface.BOLD);
                    tr.addView(textAreaSpanText);
                }
            }
        }
    }

    /**
     * Two jobs per autocomplete field. onTextChanged fetches suggestions once the trimmed text
     * reaches gladMinChar, and clears the adapter below that so stale suggestions disappear.
     * afterTextChanged enables or disables dependent fields based on the field's ERP prefix and
     * the account text.
     */
    private void setListner(CustomAutoCompleteView et, final JSONObject glObjects) {
        et.addTextChangedListener(new TextWatcher() {
            boolean isOnTextChanged = true;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() >= glObjects.optInt("gladMinChar", 4)) {
                    // While editGL fills the form, edit is true, so programmatic text does not
                    // start lookups.
                    if (edit) return;
                    try {
                        String currentObject = (String) et.getTag();
                        bindAutoComplete(currentObject, s, glObjects, false);
                    } catch (ClassCastException cce) {
                    }
                } else {
                    // Clearing the adapter instead of replacing it keeps the same list bound to
                    // the view. A null adapter means nothing has been fetched yet.
                    ArrayAdapter adpt = (ArrayAdapter) et.getAdapter();
                    if (adpt != null) {
                        adpt.clear();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Empty or blank text does nothing. This matters because setDisableLayout clears
            // autocomplete fields, which re-enters this watcher on those fields with empty text.
            // Any exception, such as a non-numeric account in the parses below, is logged and
            // leaves field states as they were.
            @Override
            public void afterTextChanged(Editable s) {
                Log.d("text size = ", "" + s.length());
                try {
                    if (s.toString().trim().length() > 0) {
                        String currentValue = s.toString().trim();
                        String currentName = (String) et.getTag();
                        View view;
                        // The LEGACY check is case-sensitive, while the quench and paragon checks
                        // lower-case gladERP first.
                        if (glObjects.getString("gladERP").startsWith("LEGACY")) {

                            // The first character re-enables all three dependent fields, so prefix
                            // rules apply from the second character on. Accounts starting with 1,
                            // 2 or 4 keep only profitcenter, 5 keeps all three, and 6 or 7 keep
                            // costCenter and capitalProject. Example: "41" disables and clears
                            // costCenter and capitalProject.
                            if (currentName.equalsIgnoreCase("account")) {
                                if (s.length() == 1) {
                                    setEnableLayout(layout, "costCenter");
                                    setEnableLayout(layout, "profitcenter");
                                    setEnableLayout(layout, "capitalProject");
                                    return;
                                }
                                if (currentValue.startsWith("1") || currentValue.startsWith("2") || currentValue.startsWith("4")) {
                                    setDisableLayout(layout, "costCenter");
                                    setEnableLayout(layout, "profitcenter");
                                    setDisableLayout(layout, "capitalProject");
                                } else if (currentValue.startsWith("5")) {
                                    setEnableLayout(layout, "costCenter");
                                    setEnableLayout(layout, "profitcenter");
                                    setEnableLayout(layout, "capitalProject");
                                } else if (currentValue.startsWith("6") || currentValue.startsWith("7")) {
                                    setEnableLayout(layout, "costCenter");
                                    setDisableLayout(layout, "profitcenter");
                                    setEnableLayout(layout, "capitalProject");
                                }
                            } else if (currentName.equalsIgnoreCase("costCenter")) {
                                view = layout.findViewWithTag("account");
                                if (view instanceof CustomAutoCompleteView) {
                                    String customGLValue = ((CustomAutoCompleteView) view).getText().toString().trim();
                                    if (customGLValue.startsWith("5")) {
                                        if (s.length() == 1) {
                                            setEnableLayout(layout, "costCenter");
                                            setEnableLayout(layout, "profitcenter");
                                            setEnableLayout(layout, "capitalProject");
                                            return;
                                        }
                                        setEnableLayout(layout, "costCenter");
                                        setDisableLayout(layout, "profitcenter");
                                        setDisableLayout(layout, "capitalProject");
                                    } else if (customGLValue.startsWith("6")) {
                                        if (s.length() == 1) {
                                            setEnableLayout(layout, "costCenter");
                                            setDisableLayout(layout, "profitcenter");
                                            setEnableLayout(layout, "capitalProject");
                                            return;
                                        }
                                        setEnableLayout(layout, "costCenter");
                                        setDisableLayout(layout, "profitcenter");
                                        setDisableLayout(layout, "capitalProject");
                                    } else if (customGLValue.startsWith("7")) {
                                        if (s.length() == 1) {
                                            setEnableLayout(layout, "costCenter");
                                            setDisableLayout(layout, "profitcenter");
                                            setEnableLayout(layout, "capitalProject");
                                            return;
                                        }
                                        setEnableLayout(layout, "costCenter");
                                        setDisableLayout(layout, "profitcenter");
                                        setDisableLayout(layout, "capitalProject");
                                    }
                                }
                            } else if (currentName.equalsIgnoreCase("profitcenter")) {
                                view = layout.findViewWithTag("account");
                                if (view instanceof CustomAutoCompleteView) {
                                    String customGLValue = ((CustomAutoCompleteView) view).getText().toString().trim();
                                    if (customGLValue.startsWith("5")) {
                                        setEnableLayout(layout, "profitcenter");
                                        setDisableLayout(layout, "costCenter");
                                        setDisableLayout(layout, "capitalProject");
                                    }
                                }
                            } else if (currentName.equalsIgnoreCase("capitalProject")) {
                                view = layout.findViewWithTag("account");
                                if (view instanceof CustomAutoCompleteView) {
                                    String customGLValue = ((CustomAutoCompleteView) view).getText().toString().trim();
                                    if (customGLValue.startsWith("5")) {
                                        if (s.length() == 1) {
                                            setEnableLayout(layout, "costCenter");
                                            setEnableLayout(layout, "profitcenter");
                                            setEnableLayout(layout, "capitalProject");
                                            return;
                                        }
                                        setDisableLayout(layout, "costCenter");
                                        setDisableLayout(layout, "profitcenter");
                                        setEnableLayout(layout, "capitalProject");
                                    } else if (customGLValue.startsWith("6")) {
                                        if (s.length() == 1) {
                                            setEnableLayout(layout, "costCenter");
                                            setDisableLayout(layout, "profitcenter");
                                            setEnableLayout(layout, "capitalProject");
                                            return;
                                        }
                                        setDisableLayout(layout, "costCenter");
                                        setDisableLayout(layout, "profitcenter");
                                        setEnableLayout(layout, "capitalProject");
                                    } else if (customGLValue.startsWith("7")) {
                                        if (s.length() == 1) {
                                            setEnableLayout(layout, "costCenter");
                                            setDisableLayout(layout, "profitcenter");
                                            setEnableLayout(layout, "capitalProject");
                                            return;
                                        }
                                        setDisableLayout(layout, "costCenter");
                                        setDisableLayout(layout, "profitcenter");
                                        setEnableLayout(layout, "capitalProject");
                                    }
                                }
                            }
                        } else if (glObjects.getString("gladERP").toLowerCase().startsWith("quench")) {
                            // Only the part before the first "-" is compared, so a picked
                            // "51000-Rent" is read as 51000.
                            String[] anyVal = currentValue.split("-");
                            currentValue = anyVal[0].trim();
                            if (currentName.equalsIgnoreCase("account")) {
                                // A single character enables costCenter. After that, accounts
                                // below 50000 disable and clear it and all others enable it.
                                // Example: "4999" disables it and "51000" enables it. Text that
                                // does not parse as an int throws and is caught below, leaving the
                                // state unchanged.
                                if (s.length() == 1) {
                                    setEnableLayout(layout, "costCenter");
                                    return;
                                }
                                if (Integer.parseInt(currentValue) < 50000) {
                                    setDisableLayout(layout, "costCenter");
                                } else {
                                    setEnableLayout(layout, "costCenter");
                                }
                            }
                        } else if (glObjects.getString("gladERP").toLowerCase().startsWith("paragon")) {
                            String[] anyVal = currentValue.split("-");
                            currentValue = anyVal[0].trim();
                            if (currentName.equalsIgnoreCase("account")) {
                                // The first character re-enables all five dependent fields. From
                                // then on each field is decided separately by the rules below.
                                if (s.length() == 1) {
                                    setEnableLayout(layout, "account");
                                    setEnableLayout(layout, "costCenter");
                                    setEnableLayout(layout, "field1");
                                    setEnableLayout(layout, "capitalProject");
                                    setEnableLayout(layout, "glamount");
                                    return;
                                }

                                // && binds tighter than ||, so costCenter is enabled when the
                                // account is at least 600000 and does not start with 8, or is
                                // exactly 170060. Example: 650000 enables, 810000 disables, 170060
                                // enables.
                                if (Integer.parseInt(currentValue) >= 600000 && !currentValue.startsWith("8") || currentValue.equals("170060")) {
                                    setEnableLayout(layout, "costCenter");
                                } else {
                                    setDisableLayout(layout, "costCenter");
                                }

                                // field1 is enabled only for exactly 170060.
                                if (currentValue.equalsIgnoreCase("170060")) {
                                    setEnableLayout(layout, "field1");
                                } else {
                                    setDisableLayout(layout, "field1");
                                }

                                // capitalProject is enabled for accounts starting with 5, 6 or 7
                                // or matching one of the three listed codes, and disabled for
                                // every other account.
                                if (currentValue.startsWith("5") || currentValue.startsWith("6") || currentValue.startsWith("7") || currentValue.equals("400020") || currentValue.equals("218100") || currentValue.equals("191800")) {
                                    setEnableLayout(layout, "capitalProject");
                                } else {
                                    setDisableLayout(layout, "capitalProject");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A missing tag is ignored. Only autocomplete fields have their text cleared, so a disabled
     * plain EditText keeps its value. Disabled views stay VISIBLE, so constructJSONforGLElements
     * still reads them.
     */
    private void setDisableLayout(View layout, String str) {
        View view = layout.findViewWithTag(str);
        if (view != null) {
            view.setEnabled(false);
            if (view instanceof CustomAutoCompleteView) {
                ((CustomAutoCompleteView) view).setText("");
            }
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_disabled_rounded_corner));
        }
    }

    /**
     * Re-enabling restores the normal background but not any text that setDisableLayout cleared.
     */
    private void setEnableLayout(View layout, String str) {
        View view = layout.findViewWithTag(str);
        if (view != null) {
            view.setEnabled(true);
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_rounded_corner));
        }
    }

    /**
     * Tag lookup inside the dynamic table; returns null when no view carries the tag.
     */
    private View getViewByTag(String tag) {
        return layout.findViewWithTag(tag);
    }

    /**
     * Copies every visible field's value into glJsonMap, Base64-encodes the whole map (DEFAULT
     * flags, so the text carries line breaks), and asks the server for suggestions for
     * currentObject. Only the response's values are used; its keys are ignored. isFirstTime
     * matters only for the companyCode auto-fill.
     */
    private void bindAutoComplete(String currentObject, final CharSequence currentObjectVal, JSONObject gladElementObject, boolean isFirstTime) {
        JSONObject dataGLAutoComplete = new JSONObject();
        JSONObject JsonGLElements = null;
        try {
            JsonGLElements = constructJSONforGLElements(glJsonMap, currentObject, currentObjectVal);
            String jsonGLElementStr = JsonGLElements.toString();
            String encodedString = Base64.encodeToString(jsonGLElementStr.getBytes(), Base64.DEFAULT);
            dataGLAutoComplete.put("currentObject", currentObject);
            dataGLAutoComplete.put("maApproverID", getValue("maApproverID"));
            dataGLAutoComplete.put("selectInvoiceType", getValue("selectInvoiceType"));
            dataGLAutoComplete.put("employeeId", getValue("employeeId"));
            dataGLAutoComplete.put("gladminJsonObject", encodedString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = Network.postRequest("https://ap-portal.example/rest/gl/glgetcode", dataGLAutoComplete, new INetwork() {
            @Override
            public void success(JSONObject jsonData) {
                // Suggestions appear in the order jsonData.keys() returns them.
                ArrayList<String> autoCompleteList = new ArrayList<>();
                String glJsonArrayKey;
                Iterator<String> glIterate = jsonData.keys();
                while (glIterate.hasNext()) {
                    glJsonArrayKey = glIterate.next();
                    try {
                        autoCompleteList.add(jsonData.getString(glJsonArrayKey));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ArrayAdapter<String> adptr = new ArrayAdapter<String>(GLHome.this, R.layout.autocomplete_dropdown, autoCompleteList);
                try {
                    // A view found under currentObject that is not an autocomplete field throws
                    // here and is only logged, so no suggestions are shown.
                    CustomAutoCompleteView customAutoCompleteView = layout.findViewWithTag(currentObject);
                    customAutoCompleteView.setAdapter(adptr);
                    adptr.notifyDataSetChanged();
                    // The dropdown opens only if the field still has focus, so late responses
                    // don't pop up under another field.
                    if (customAutoCompleteView.hasFocus()) {
                        customAutoCompleteView.showDropDown();
                    }
                    // Runs at most once, on the first companyCode response with any suggestions.
                    // The flag is cleared before the "Invalid" check, so an invalid first result
                    // also uses up the auto-fill. Example: "C01-Main" stores value "C01" and
                    // description "Main" in both maps, so clear() keeps them.
                    if (currentObject.equalsIgnoreCase("companyCode")) {
                        if (autoCompleteList.size() > 0 && isCompanyCodeFirstTime) {
                            isCompanyCodeFirstTime = false;
                            String firstValue = autoCompleteList.get(0);
                            if (firstValue.contains("Invalid")) return;
                            String[] vals = firstValue.split("-");
                            glJsonMap.getJSONObject(currentObject).put("gladTypeValue", vals[0]);
                            tempGLJsonMap.getJSONObject(currentObject).put("gladTypeValue", vals[0]);
                            glJsonMap.getJSONObject(currentObject).put("gladTypeDescription", vals[1]);
                            tempGLJsonMap.getJSONObject(currentObject).put("gladTypeDescription", vals[1]);
                            // Only the explicit startup call redisplays the form. Lookups fired by
                            // typing just update the maps.
                            if (isFirstTime)
                                setViewForGLDisplay(glJsonMap, "", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
            }
        });
        // Every suggestion request shares the "et" tag, and pending ones are cancelled before
        // queueing the newest. checkCodeValidation queues without this tag, so its requests are
        // never cancelled here.
        MyApplication.getInstance().cancelPendingRequests("et");
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "et");
    }

    /**
     * Writes each visible field's text into the given map as gladTypeValue, then returns that same
     * object; callers always pass glJsonMap, so the live map changes too. The tag and value
     * parameters are not read. Amounts and description are copied as they are; codes keep only the
     * text before the first "-", so "1000-Cash" becomes "1000".
     */
    private JSONObject constructJSONforGLElements(JSONObject glObjects, String currentObjectTag, CharSequence currentObjectVal) throws JSONException {
        View view;
        String currentObjectValue;
        String glJsonArrayKey;
        String[] vals;
        Iterator<String> glIterate = glObjects.keys();
        while (glIterate.hasNext()) {
            glJsonArrayKey = glIterate.next();
            view = layout.findViewWithTag(glJsonArrayKey);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                currentObjectValue = ((TextView) view).getText().toString();

                if (glJsonArrayKey.equals("glamount") || glJsonArrayKey.equals("gstamount") || glJsonArrayKey.equals("description")) {
                    glObjects.getJSONObject(glJsonArrayKey).put("gladTypeValue", currentObjectValue);
                } else {
                    // A quench account is stored as "code|description": both halves are saved,
                    // with an empty description when there is no "|". continue skips the generic
                    // "-" split.
                    if (glObjects.getJSONObject(glJsonArrayKey).getString("gladERP").toLowerCase().startsWith("quench")
                            && glJsonArrayKey.equalsIgnoreCase("account")) {
                        vals = currentObjectValue.split("\\|");
                        JSONObject o = glObjects.getJSONObject(glJsonArrayKey);
                        o.put("gladTypeValue", vals[0]);
                        o.put("gladTypeDescription", vals.length > 1 ? vals[1] : "");
                        continue;
                    }
                    vals = currentObjectValue.split("-");
                    currentObjectValue = vals[0];
                    glObjects.getJSONObject(glJsonArrayKey).put("gladTypeValue", currentObjectValue);
                }
            }
        }
        // Keys with no view, or whose view is not VISIBLE, keep whatever value they already had in
        // the map.
        return glObjects;
    }


    /**
     * Warning dialog naming the missing field. Its only button dismisses the dialog.
     */
    private void showCustomDialog(String tag) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("Warning").setContentText("Please enter value for " + tag).setConfirmText("Ok").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                try {
                    sweetAlertDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    /**
     * Checks every VISIBLE field in map order and stops at the first problem, showing one dialog
     * and returning false. Mandatory fields must be non-empty if enabled. For the non-mandatory
     * fields that the account rules govern (cost center, profit center, project, fixed asset),
     * extra rules apply according to the "companyLocalName" intent extra. Any exception,
     * including a non-numeric account or a field that is not an autocomplete view, ends the check
     * with true.
     */
    private boolean validateViewFields() {
        try {
            String glJsonArrayKey;
            Iterator<String> glIterate = glJsonMap.keys();
            while (glIterate.hasNext()) {
                glJsonArrayKey = glIterate.next();
                View currentView = layout.findViewWithTag(glJsonArrayKey);
                if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
                    JSONObject glObjects = glJsonMap.getJSONObject(glJsonArrayKey);
                    // A disabled mandatory field counts as filled, since it has already been ruled
                    // out by the account rules.
                    if (glObjects.optString("gladMandatory", "N").equalsIgnoreCase("Y")) {
                        View view = layout.findViewWithTag(glJsonArrayKey);
                        if (view instanceof EditText) {
                            if (view.isEnabled() && ((EditText) view).getText().toString().trim().isEmpty()) {
                                showCustomDialog(glObjects.optString("gladDisplayLabel"));
                                return false;
                            }
                        } else if (view instanceof CustomAutoCompleteView) {
                            if (view.isEnabled() && ((CustomAutoCompleteView) view).getText().toString().trim().isEmpty()) {
                                showCustomDialog(glObjects.optString("gladDisplayLabel"));
                                return false;
                            }
                        }
                    } else if (getIntent().getExtras().getString("companyLocalName").toLowerCase().startsWith("legacy") && (glJsonArrayKey.toLowerCase().equalsIgnoreCase("costcenter") || glJsonArrayKey.toLowerCase().equalsIgnoreCase("profitcenter") || glJsonArrayKey.toLowerCase().equalsIgnoreCase("capitalproject"))) {
                        View view = layout.findViewWithTag(glJsonArrayKey);
                        View glAccount = layout.findViewWithTag("account");
                        if (view.isEnabled() && (glAccount instanceof CustomAutoCompleteView)) {
                            String acc = ((CustomAutoCompleteView) glAccount).getText().toString();
                            if (acc.startsWith("1") || acc.startsWith("2") || acc.startsWith("4")) {
                                if (((CustomAutoCompleteView) view).getText().toString().trim().isEmpty()) {
                                    showCustomDialog("Profit Center");
                                    return false;
                                }
                            } else if (acc.startsWith("5")) {
                                if (((CustomAutoCompleteView) view).getText().toString().trim().isEmpty()) {
                                    showCustomDialog("Cost Center or Profit Center or WBS Element (project)");
                                    return false;
                                }
                            } else if (acc.startsWith("6") || acc.startsWith("7")) {
                                if (((CustomAutoCompleteView) view).getText().toString().trim().isEmpty()) {
                                    showCustomDialog("Cost Center or WBS Element (project)");
                                    return false;
                                }
                            }
                        }
                    } else if (getIntent().getExtras().getString("companyLocalName").toLowerCase().startsWith("quench") && glJsonArrayKey.equalsIgnoreCase("costcenter")) {
                        View view = layout.findViewWithTag(glJsonArrayKey);
                        View glAccount = layout.findViewWithTag("account");
                        if (view.isEnabled() && (glAccount instanceof CustomAutoCompleteView)) {
                            String acc = ((CustomAutoCompleteView) glAccount).getText().toString();
                            if (Integer.parseInt(acc) >= 50000) {
                                if (((CustomAutoCompleteView) view).getText().toString().trim().isEmpty()) {
                                    showCustomDialog("Cost Center");
                                    return false;
                                }
                            }
                        }
                    } else if (getIntent().getExtras().getString("companyLocalName").toLowerCase().startsWith("paragon") && (glJsonArrayKey.equalsIgnoreCase("costcenter") || glJsonArrayKey.equalsIgnoreCase("field1") || glJsonArrayKey.equalsIgnoreCase("capitalproject"))) {
                        View view = layout.findViewWithTag(glJsonArrayKey);
                        View glAccount = layout.findViewWithTag("account");
                        if (view.isEnabled() && (glAccount instanceof CustomAutoCompleteView)) {
                            String acc = ((CustomAutoCompleteView) glAccount).getText().toString();
                            if (Integer.parseInt(acc) < 600000 || acc.startsWith("8")) {
                                if (acc.equalsIgnoreCase("170060")) {
                                    if (((CustomAutoCompleteView) view).getText().toString().trim().isEmpty()) {
                                        showCustomDialog("Fixed asset");
                                        return false;
                                    }
                                } else {
                                    if (acc.startsWith("5") || acc.startsWith("6") || acc.startsWith("7") || acc.equals("400020") || acc.equals("218100") || acc.equals("191800")) {
                                        if (((CustomAutoCompleteView) view).getText().toString().trim().isEmpty()) {
                                            showCustomDialog("Project");
                                            return false;
                                        }
                                    }
                                }
                            } else {
                                if (((CustomAutoCompleteView) view).getText().toString().trim().isEmpty()) {
                                    showCustomDialog("Cost Center");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            // All fields passed, or the map had no visible fields.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads an id captured in initData. A missing key yields an empty string instead of throwing.
     */
    private String getValue(String val) {
        try {
            return dataGLHome.getString(val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each row is tagged glType + "Container" and appended at the end, so row order matches call
     * order. A weightSum of 1.0 makes the children's 0.4/0.6/1.0 weights act as fractions of the
     * width.
     */
    private TableRow getTableRow(String glType, TableLayout layout) {
        TableRow tr = new TableRow(this);
        tr.setTag(glType + "Container");
        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setWeightSum(1.0f);
        layout.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        return tr;
    }

    /**
     * Inflates one entry card and appends it to entryContainer. Edit and delete tags and closures
     * carry "invoiceUrn,invoiceGLAutoId,operation", which editGL and deleteGL split on commas, so
     * a comma inside any part would shift the fields. If invoiceUrn or invoiceGLAutoId is missing,
     * getString throws before addView and the card is skipped.
     */
    private void setGLValuesInTable(JSONObject o, Boolean isLast) {
        try {
            String invoiceUrn = o.optString("invoiceUrn");
            String customGlModel = o.optString("customGLModel");
            String glAmount = o.optString("glamount");
            String description = o.optString("description");
            LayoutInflater inflater = (LayoutInflater) GLHome.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.inflate_gl_entry, null, false);

            TextView glTV = view.findViewById(R.id.glCode);
            TextView amountTV = view.findViewById(R.id.amount);
            TextView descTV = view.findViewById(R.id.description);
            ImageView editBtn = view.findViewById(R.id.editBtn);
            ImageView deleteBtn = view.findViewById(R.id.deleteBtn);
            View divider = view.findViewById(R.id.divider);
            if (isLast)
                divider.setVisibility(View.GONE);
            glTV.setText(customGlModel);

            amountTV.setText(glAmount);
            // An empty description, or the literal text "null", is shown as "[No description]".
            descTV.setText(description.equalsIgnoreCase("null") || description.equalsIgnoreCase("") ? "[No description]" : description);
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The form opens before the request so the fields are visible when
                        // editGL's response fills them.
                        showDynamicFields(true);
                        editGL(o.getString("invoiceUrn") + "," + o.getString("invoiceGLAutoId") + "," + operation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            editBtn.setTag(o.getString("invoiceUrn") + "," + o.getString("invoiceGLAutoId") + "," + operation);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion needs confirmation; "No" just dismisses the dialog.
                    new SweetAlertDialog(GLHome.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("").setContentText("Are you sure want to remove this GL Entry ?")
                            .setConfirmText("Delete")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    try {
                                        sDialog.cancel();
                                        deleteGL(o.getString("invoiceUrn") + "," + o.getString("invoiceGLAutoId") + "," + operation);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setCancelText("No").show();
                }
            });
            deleteBtn.setTag(o.getString("invoiceUrn") + "," + o.getString("invoiceGLAutoId") + "," + operation);

            // Added only after all listeners and tags are set, so a failure above leaves no
            // half-built card.
            entryContainer.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bordered, centred table cell. Its minimum width is a percentage of the screen width
     * in pixels, using integer math: 25% of 1080 is 270. Bold cells also switch to the fixed-cell
     * border.
     */
    public TextView makeTableRowWithText(String text, int widthInPercentOfScreenWidth, int height, boolean isBold) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        TextView recText = new TextView(this);
        recText.setText(text);
        recText.setTextColor(Color.BLACK);
        recText.setTextSize(14);
        recText.setGravity(Gravity.CENTER);
        recText.setMinimumWidth((widthInPercentOfScreenWidth * screenWidth) / 100);
        recText.setMinimumHeight(height);
        recText.setBackground(ContextCompat.getDrawable(this, R.drawable.cell_border));
        if (isBold) {
            recText.setTypeface(null, Typeface.BOLD);
            recText.setBackground(ContextCompat.getDrawable(this, R.drawable.cell_border_fixed));
        }
        return recText;
    }

    /**
     * Image version of the cell above: image is a drawable resource id, and the width rule and
     * border choice are the same.
     */
    public ImageButton makeTableRowWithImageView(int image, int widthInPercentOfScreenWidth, int height, boolean isBold) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        ImageButton imageButton = new ImageButton(this);
        imageButton.setImageDrawable(ContextCompat.getDrawable(this, image));
        imageButton.setMinimumWidth((widthInPercentOfScreenWidth * screenWidth) / 100);
        imageButton.setMinimumHeight(height);
        imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.cell_border));
        if (isBold) {
            imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.cell_border_fixed));
        }
        return imageButton;
    }

    /**
     * Inflates one row of the horizontal GL table. With header true it shows bold column titles.
     * Otherwise it fills the row from an entry and routes edit and delete to onClick as tv_edit
     * and tv_delete, tagged like the cards. A missing key throws, so the row is logged and not
     * added.
     */
    private void feedHorizontalGLListView(JSONObject c, Boolean header, LinearLayout glTable) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.row_gl_edit, null, false);

            TextView location = view.findViewById(R.id.tv_location);
            TextView glCode = view.findViewById(R.id.tv_gl_code);
            TextView amount = view.findViewById(R.id.tv_amount);
            TextView description = view.findViewById(R.id.tv_desc);
            TextView edit = view.findViewById(R.id.tv_edit);
            TextView delete = view.findViewById(R.id.tv_delete);

            if (!header) {
                location.setText(c.getString("acelocationdescription"));
                glCode.setText(c.getString("shortCodedescription"));
                amount.setText(c.getString("glamount"));
                description.setText(c.getString("description"));
                edit.setText("");
                delete.setText("");
                edit.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_image_edit));
                delete.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_action_delete));
                edit.setOnClickListener(this);
                delete.setOnClickListener(this);
                edit.setTag(c.getString("invoiceUrn") + "," + c.getString("invoiceGLAutoId") + "," + operation);
                delete.setTag(c.getString("invoiceUrn") + "," + c.getString("invoiceGLAutoId") + "," + operation);
            } else {
                location.setText(getResources().getString(R.string.tv_location));
                glCode.setText(getResources().getString(R.string.tv_gl_code));
                amount.setText(getResources().getString(R.string.tv_amount));
                description.setText(getResources().getString(R.string.tv_description));
                edit.setText(getResources().getString(R.string.tv_edit));
                delete.setText(getResources().getString(R.string.tv_delete));
                location.setTypeface(null, Typeface.BOLD);
                glCode.setTypeface(null, Typeface.BOLD);
                amount.setTypeface(null, Typeface.BOLD);
                description.setTypeface(null, Typeface.BOLD);
                edit.setTypeface(null, Typeface.BOLD);
                delete.setTypeface(null, Typeface.BOLD);
            }
            glTable.addView(view);

        } catch (Exception e) {
            Log.e("invoice attachment exc", e.toString());
        }
    }

    /**
     * Only losing focus matters. glamount and costcenter (any case) are then checked with the
     * server. Every view given this listener is tagged, so getTag() is non-null here.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        Log.i("onFocusChange:" + b, ":" + view.getTag());
        if (!b) {
            String tag = view.getTag().toString();
            CharSequence charSequence = ((TextView) view).getText();
            if (tag.toLowerCase().equalsIgnoreCase("glamount") || tag.toLowerCase().equalsIgnoreCase("costcenter")) {
                checkCodeValidation(tag, charSequence);
            }
        }
    }

    /**
     * Hides the keyboard from the focused view's window. With no focused view it does nothing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends the form's current values plus the field being left to the validation service. The
     * response replaces glJsonMap entirely, so later lookups and submissions use the server's map,
     * although the form is not redrawn here. Only a glamount check goes on to the approval-limit
     * request.
     */
    private void checkCodeValidation(String currentObject, CharSequence currentObjectVal) {
        JSONObject dataGLGetAppr = new JSONObject();
        try {
            JSONObject JsonGLElements = constructJSONforGLElements(glJsonMap, currentObject, currentObjectVal);
            String jsonGLElementStr = JsonGLElements.toString();
            String encodedString = Base64.encodeToString(jsonGLElementStr.getBytes(), Base64.DEFAULT);
            dataGLGetAppr.put("currentObject", currentObject);
            dataGLGetAppr.put("currentObjectValue", currentObjectVal);
            dataGLGetAppr.put("maApproverID", getValue("maApproverID"));
            dataGLGetAppr.put("selectInvoiceType", getValue("selectInvoiceType"));
            dataGLGetAppr.put("employeeId", getValue("employeeId"));
            dataGLGetAppr.put("gladminJsonObject", encodedString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = Network.postRequest("https://ap-portal.example/rest/gl/glcodevalidation", dataGLGetAppr, new INetwork() {
            @Override
            public void success(JSONObject jsonData) {
                glJsonMap = jsonData;
                if (currentObject.equals("glamount")) {
                    onValidateGlAppr();
                }
            }

            @Override
            public void fail(String message) {
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Asks for the approval limit of the entered amount. It returns without sending when glamount,
     * shortcode, acelocation or the business unit is empty; a missing view counts as empty. The
     * response is only logged, so limitReached is not changed here.
     */
    private void onValidateGlAppr() {
        JSONObject dataGlApprLimit = new JSONObject();
        try {
            TextView glAmountTV = layout.findViewWithTag("glamount");
            String glAmount = glAmountTV == null ? "" : glAmountTV.getText().toString();
            TextView shortCodeTV = layout.findViewWithTag("shortcode");
            String shortCode = shortCodeTV == null ? "" : shortCodeTV.getText().toString();
            TextView aceLocationTV = layout.findViewWithTag("acelocation");
            String aceLocation = aceLocationTV == null ? "" : aceLocationTV.getText().toString();

            if (shortCode.equals("") || aceLocation.equals("") || glAmount.equals("") || singleton.getBusinessUnit().equals(""))
                return;

            dataGlApprLimit.put("shortcode", shortCode);
            dataGlApprLimit.put("acelocation", aceLocation);
            dataGlApprLimit.put("glamount", glAmount);
            dataGlApprLimit.put("maApproverID", getValue("maApproverID"));
            dataGlApprLimit.put("selectInvoiceType", getValue("selectInvoiceType"));
            dataGlApprLimit.put("employeeId", getValue("employeeId"));
            dataGlApprLimit.put("invoiceurn", getValue("invoiceurn"));
            // invoiceglautoid is sent blank, so the check is not tied to an existing entry.
            dataGlApprLimit.put("invoiceglautoid", "");
            dataGlApprLimit.put("businessunit", singleton.getBusinessUnit());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = Network.postRequest("https://ap-portal.example/rest/gl/utilGLApprLimit", dataGlApprLimit, new INetwork() {
            @Override
            public void success(JSONObject jsonData) {
                Log.i("onValidateGlAppr", ":" + jsonData.toString());
            }

            @Override
            public void fail(String message) {
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Displays a field map: each entry's gladTypeValue and gladTypeDescription go into the
     * matching views, with the literal "null" shown as empty. isEdit true, as passed by clear(),
     * also re-enables every field. The operation parameter hides the field of the same name.
     */
    private void setViewForGLDisplay(JSONObject glJsonMap, String operation, boolean isEdit) {
        JSONObject glObject;
        String currentObject;
        String currentObjectVal;
        String currentObjectDesc;
        String glJsonArrayKey;
        Iterator<String> glIterate = glJsonMap.keys();
        while (glIterate.hasNext()) {
            glJsonArrayKey = glIterate.next();
            try {
                glObject = glJsonMap.getJSONObject(glJsonArrayKey);
                Log.i("setViewForGLDisplay", glObject.toString());
                currentObjectVal = glObject.optString("gladTypeValue", "");
                currentObjectDesc = glObject.optString("gladTypeDescription", "");
                currentObject = glJsonArrayKey;
                settingCurrentObjectValue(currentObject, currentObjectVal.equals("null") ? "" : currentObjectVal, currentObjectDesc.equals("null") ? "" : currentObjectDesc, operation, isEdit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For non-amount keys it sets the view text and, when isEdit is true, re-enables the view. For
     * amount keys only glamount is written, and gstamount is left untouched. Afterwards the
     * description goes into the Span view. Outside editGL, setting autocomplete text fires the
     * setListner watchers like typing does.
     */
    private void settingCurrentObjectValue(String currentObject, String currentObjectVal, String currentObjectDesc, String operation, boolean isEdit) {
        View view;
        if (!(currentObject.equals("glamount") || currentObject.equals("gstamount"))) {
            view = layout.findViewWithTag(currentObject);
            if (view != null) {
                ((TextView) view).setText(currentObjectVal);
                if (isEdit) {
                    view.setEnabled(true);
                    view.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_rounded_corner));
                }
                // The message comes from the limitReached field, not from the value being
                // displayed. The appLimitSpan row exists only when the operation was "Edit".
                if (currentObject.equals("limitreached")) {
                    TextView spanGlAppLimit = layout.findViewWithTag("appLimitSpan");
                    if (limitReached.equals("true")) {
                        spanGlAppLimit.setText("Within your Authority Limit");
                        // From API 23 the theme-aware getColor overload is used; older versions
                        // use the single-argument one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            spanGlAppLimit.setTextColor(getResources().getColor(android.R.color.holo_green_dark, null));
                        } else {
                            //noinspection deprecation
                            spanGlAppLimit.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                        }
                    } else if (limitReached.equals("false")) {
                        spanGlAppLimit.setText("Authority Limit Exceeded-This will go to the next Approver");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            spanGlAppLimit.setTextColor(getResources().getColor(android.R.color.holo_red_dark, null));
                        } else {
                            //noinspection deprecation
                            spanGlAppLimit.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        }
                    } else {
                        spanGlAppLimit.setText("");
                    }
                }
            }
        } else {
            Log.d("settingCurrentObjectVal", currentObject + " : currentObject: " + "CurrentObjectValue " + currentObjectVal + "::" + currentObjectDesc);
            if (currentObject.equals("glamount")) {
                view = layout.findViewWithTag(currentObject);
                // An empty or "0.00" amount is shown as empty text, so the user types a fresh
                // amount instead of editing zeros.
                if (currentObjectVal.equals("") || currentObjectVal.equals("0.00")) {
                    currentObjectVal = "";
                }
                ((TextView) view).setText(currentObjectVal);
            }
        }

        // An invalid-code description records this key in validateDesc, which blocks addGL and
        // updateGL until a later display clears it.
        if (currentObjectDesc.equals("-Invalid Code")) {
            view = layout.findViewWithTag(currentObject + "Span");
            if (view != null) {
                ((TextView) view).setText(currentObjectDesc);
                validateDesc = currentObject;
            }
        } else {
            view = layout.findViewWithTag(currentObject + "Span");
            if (view != null) {
                ((TextView) view).setText(currentObjectDesc);
            }
            // validateDesc is cleared only when the aceloaction or shortcode key is redisplayed
            // with a description that is not "-Invalid Code".
            if (currentObject.equals("aceloaction")) {
                if (!((TextView) layout.findViewWithTag("aceloactionSpan")).getText().toString().equals("-Invalid Code")) {
                    validateDesc = "";
                }
            }

            if (currentObject.equals("shortcode")) {
                if (!((TextView) layout.findViewWithTag("shortcodeSpan")).getText().toString().equals("-Invalid Code")) {
                    validateDesc = "";
                }
            }
        }
    }

    /**
     * Dispatches every click routed to this activity. Add and Update run only after
     * validateViewFields passes. Close asks for confirmation only after a successful change.
     * tv_edit and tv_delete come from rows built by feedHorizontalGLListView. Any exception is
     * logged, so a failed handler leaves the screen as it was.
     */
    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_show_add_layout -> {
                    showDynamicFields(true);
                    // Opening the form for a new entry also resets it from the blank template and
                    // switches back to the Add button.
                    clear();
                }
                case R.id.btn_add -> {
                    if (validateViewFields())
                        addGL();
                }
                case R.id.btn_update -> {
                    if (validateViewFields())
                        updateGL();
                }
                case R.id.btn_save -> {
                    try {
                        saveGL();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                case R.id.btn_clear -> clear();
                case R.id.btn_close -> {
                    if (changesMade) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText("").setContentText("Please Save the GL Entries before Close.").setConfirmText("Close").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                finish();
                            }
                        }).setCancelText("Cancel").show();
                    } else {
                        finish();
                    }
                }
                case R.id.tv_edit -> {
                    showDynamicFields(true);
                    editGL(view.getTag().toString());
                }
                case R.id.tv_delete -> {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("").setContentText("Are you sure want to remove this GL Entry ?")
                            .setConfirmText("Delete")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    try {
                                        sDialog.cancel();
                                        deleteGL(view.getTag().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setCancelText("No").show();
                }
            }

        } catch (Exception e) {
            Log.e("on click gl exc", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Add is disabled against double submits and re-enabled on every exit: invalid code, empty
     * amount, success or failure. The payload uses the employee id from preferences as the
     * approver id, and is encoded URL-safe without line breaks, unlike the other requests.
     */
    private void addGL() throws JSONException {
        btnAdd.setEnabled(false);
        if (validateDesc != null && !validateDesc.equals("")) {
            alert("Invalid GL Entry.");
            btnAdd.setEnabled(true);
            return;
        }

        String glAmount = getTextByTag("glamount");
        // Anything other than "false", including the initial empty string, becomes "true".
        if (!limitReached.equals("false")) {
            limitReached = "true";
        }

        // An empty amount or the literal text "null" stops the request.
        if (!glAmount.equals("null") && !glAmount.trim().isEmpty()) {
            String employeeId = (String) SharedPreferencesUtils.getParam(GLHome.this, "employeeId", "");
            JSONObject data = new JSONObject();
            JSONObject JsonGLElements = constructJSONforGLElements(glJsonMap, "", "");
            String jsonGLElementStr = JsonGLElements.toString();
            String encodedString = Base64.encodeToString(jsonGLElementStr.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            data.put("operation", "add");
            data.put("maApproverID", employeeId);
            data.put("invoiceurn", getValue("invoiceurn"));
            data.put("employeeId", employeeId);
            data.put("customerId", getValue("customerId"));
            data.put("roleName", singleton.getRoleName());
            data.put("status", "In Process");
            data.put("gladminJsonObject", encodedString);

            Network.postWithDialog(GLHome.this, "https://ap-portal.example/rest/gl/addtempgl", data, new INetwork() {
                @Override
                public void success(JSONObject jsonObject) {
                    try {
                        String jsonSegmentGL = jsonObject.getString("segmentGL");
                        // A segmentGL that contains "gladType" is read as a field map and
                        // redisplayed without clearing. Anything else must be a JSON array of
                        // entries, which redraws the list and balance and resets the form.
                        if (jsonSegmentGL.indexOf("gladType") >= 0) {
                            glJsonMap = new JSONObject(jsonSegmentGL);
                            setViewForGLDisplay(glJsonMap, "", false);
                        } else {
                            JSONArray listGLObjects = new JSONArray(jsonSegmentGL);
                            tempGLDataJson = jsonSegmentGL;
                            createGLList(listGLObjects);
                            clear();
                        }
                        btnAdd.setEnabled(true);
                        changesMade = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String message) {
                    btnAdd.setEnabled(true);
                }
            });
        } else {
            alert("Please enter gl amount.");
            btnAdd.setEnabled(true);
        }
    }

    /**
     * Same flow as addGL, but the operation is "update" and tempGLAutoId identifies the entry, so
     * editGL must have succeeded first. Update is made visible only by editGL's success. There is
     * no empty-amount check.
     */
    private void updateGL() throws JSONException {
        btnUpdate.setEnabled(false);
        if (validateDesc != null && !validateDesc.equals("")) {
            alert("Invalid GL Entry.");
            btnUpdate.setEnabled(true);
            return;
        }

        if (!limitReached.equals("false")) {
            limitReached = "true";
        }

        JSONObject data = new JSONObject();
        JSONObject JsonGLElements = constructJSONforGLElements(glJsonMap, "", "");
        String jsonGLElementStr = JsonGLElements.toString();
        String encodedString = Base64.encodeToString(jsonGLElementStr.getBytes(), Base64.DEFAULT);

        data.put("operation", "update");
        data.put("maApproverID", getValue("maApproverID"));
        data.put("invoiceGLAutoId", tempGLAutoId);
        data.put("invoiceurn", getValue("invoiceurn"));
        data.put("employeeId", getValue("employeeId"));
        data.put("customerId", getValue("customerId"));
        data.put("roleName", singleton.getRoleName());
        data.put("status", "In Process");
        data.put("gladminJsonObject", encodedString);

        Network.postWithDialog(GLHome.this, "https://ap-portal.example/rest/gl/addtempgl", data, new INetwork() {
            @Override
            public void success(JSONObject jsonData) {
                try {
                    String strSegmentGl = jsonData.getString("segmentGL");
                    if (strSegmentGl.contains("gladType")) {
                        glJsonMap = new JSONObject(strSegmentGl);
                        setViewForGLDisplay(glJsonMap, "", false);
                    } else {
                        JSONArray listGLObjects = new JSONArray(strSegmentGl);
                        tempGLDataJson = strSegmentGl;
                        createGLList(listGLObjects);
                        clear();
                    }
                    changesMade = true;
                    btnUpdate.setEnabled(true);
                    // After a successful update the form returns to Add mode.
                    btnUpdate.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
                btnUpdate.setEnabled(true);
            }
        });
    }

    /**
     * Saves only when the balance text equals zero, then chains two requests: saveGLWindow, then
     * saveChangesInInvoice. Example: balance "-0.00" or "0.00" passes; "12.50" shows the
     * distribution warning and re-enables Save.
     */
    private void saveGL() throws JSONException {
        btnSave.setEnabled(false);
        String tempAmount = etBalAmount.getText().toString();
        double glBalAmt = Double.parseDouble(tempAmount);
        if (glBalAmt == 0) {
            JSONObject glData = new JSONObject();
            glData.put("invoiceurn", getValue("invoiceurn"));
            glData.put("maApproverID", getValue("maApproverID"));
            glData.put("employeeId", getValue("employeeId"));
            glData.put("customerId", getValue("customerId"));
            glData.put("roleName", singleton.getRoleName());
            glData.put("status", "In Process");
            Network.postWithDialog(GLHome.this, "https://ap-portal.example/rest/gl/saveGLWindow", glData, new INetwork() {
                @Override
                public void success(JSONObject jsonData) {
                    try {
                        // Save is re-enabled before the second request; that request's fail
                        // handler also re-enables it.
                        btnSave.setEnabled(true);
                        saveChangesInInvoice();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String message) {
                    btnSave.setEnabled(true);
                }
            });
        } else {
            btnSave.setEnabled(true);
            SweetAlertDialog swDialog = new SweetAlertDialog(GLHome.this, SweetAlertDialog.WARNING_TYPE);
            swDialog.setConfirmText("Ok").setTitleText("").setContentText("Please apply GL distribution for the Balance Amount!").show();
        }
    }

    /**
     * Wraps the invoice save action as a Base64 JSON string under invoiceObj. routeTo is put as
     * null, which makes org.json leave that key out. On success the screen held by the singleton
     * is finished, a fresh InvoiceDetailsActivity is started, and this activity finishes.
     */
    private void saveChangesInInvoice() throws JSONException {
        JSONObject dataSaveAsset = new JSONObject();
        dataSaveAsset.put("urn", getValue("invoiceurn"));
        dataSaveAsset.put("action", "Save");
        dataSaveAsset.put("routeTo", null);
        dataSaveAsset.put("employeeId", getValue("employeeId"));
        dataSaveAsset.put("customerId", getValue("customerId"));
        dataSaveAsset.put("autoId", singleton.getAutoId());
        dataSaveAsset.put("queueCode", "P004");
        dataSaveAsset.put("roleName", singleton.getRoleName());
        dataSaveAsset.put("taskStatus", "In Process");
        dataSaveAsset.put("exceptionCode", "");
        dataSaveAsset.put("exceptionTargetQueue", "");
        dataSaveAsset.put("exceptionReason", "");
        dataSaveAsset.put("exceptionComments", "");

        String encodingString = dataSaveAsset.toString();
        String encodedString = Base64.encodeToString(encodingString.getBytes(), Base64.DEFAULT);

        JSONObject jsonDataSaveApp = new JSONObject();
        jsonDataSaveApp.put("invoiceObj", encodedString);

        Network.postWithDialog(GLHome.this, "https://ap-portal.example/rest/myqueue/approval/confirm", jsonDataSaveApp, new INetwork() {
            @Override
            public void success(JSONObject jsonData) {
                singleton.getActivity().finish();
                startActivity(new Intent(GLHome.this, InvoiceDetailsActivity.class));
                finish();
            }

            @Override
            public void fail(String message) {
                btnSave.setEnabled(true);
            }
        });
    }

    /**
     * Opens an existing entry. The tag must hold three comma-separated parts, otherwise indexing
     * throws to the caller. Unlike addGL, glJsonMap is sent without first copying the form into
     * it. The returned segmentGL replaces glJsonMap and is displayed in Update mode, with edit set
     * so the watchers skip lookups during the fill.
     */
    private void editGL(String tag) throws JSONException {
        // A null or empty tag does nothing.
        if (!(tag != null && !tag.equalsIgnoreCase(""))) return;
        String[] itemDetails = tag.split(",");
        String invoiceUrn = itemDetails[0];
        tempGLAutoId = itemDetails[1];
        String operation = itemDetails[2];
        if (!limitReached.equals("false")) {
            limitReached = "true";
        }
        // The map is encoded with DEFAULT flags, like the other requests except addGL.
        String jsonGLElementStr = glJsonMap.toString();
        String encodedString = Base64.encodeToString(jsonGLElementStr.getBytes(), Base64.DEFAULT);

        JSONObject data = new JSONObject();
        data.put("operation", "edit");
        data.put("invoiceurn", invoiceUrn);
        data.put("invoiceGLAutoId", tempGLAutoId);
        data.put("maApproverID", getValue("maApproverID"));
        data.put("employeeId", getValue("employeeId"));
        data.put("customerId", getValue("customerId"));
        data.put("roleName", singleton.getRoleName());
        data.put("status", "In Process");
        data.put("gladminJsonObject", encodedString);

        Network.postWithDialog(GLHome.this, "https://ap-portal.example/rest/gl/operationtempgl", data, new INetwork() {
            @Override
            public void success(JSONObject jsonData) {
                btnAdd.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.VISIBLE);
                try {
                    glJsonMap = new JSONObject(jsonData.getString("segmentGL"));
                    edit = true;
                    setViewForGLDisplay(glJsonMap, operation, false);
                    edit = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
            }
        });
    }

    /**
     * Deletes the entry named in the tag (only urn and auto id are used) and sends glJsonMap as it
     * is. The response's segmentGL must be an array of the remaining entries; it redraws the list
     * and balance and resets the form.
     */
    private void deleteGL(String tag) throws JSONException {
        if (!(tag != null && !tag.equalsIgnoreCase(""))) return;
        String[] itemDetails = tag.split(",");
        String invoiceUrn = itemDetails[0];
        String invoiceGLAutoId = itemDetails[1];
        JSONObject data = new JSONObject();
        String jsonGLElementStr = glJsonMap.toString();
        String encodedString = Base64.encodeToString(jsonGLElementStr.getBytes(), Base64.DEFAULT);

        data.put("operation", "delete");
        data.put("invoiceurn", invoiceUrn);
        data.put("invoiceGLAutoId", invoiceGLAutoId);
        data.put("maApproverID", getValue("maApproverID"));
        data.put("employeeId", getValue("employeeId"));
        data.put("customerId", getValue("customerId"));
        data.put("roleName", singleton.getRoleName());
        data.put("status", "In Process");
        data.put("gladminJsonObject", encodedString);

        Network.postWithDialog(GLHome.this, "https://ap-portal.example/rest/gl/deletetempgl", data, new INetwork() {
            @Override
            public void success(JSONObject jsonData) {
                try {
                    String segmentGL = jsonData.getString("segmentGL");
                    tempGLDataJson = segmentGL;
                    JSONArray listGLObjects = new JSONArray(segmentGL);
                    createGLList(listGLObjects);
                    changesMade = true;
                    clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
                // On failure only the Add button is re-enabled; nothing is redrawn.
                btnAdd.setEnabled(true);
            }
        });
    }

    /**
     * Resets the form from the blank template with isEdit true, which re-enables every field the
     * account rules had disabled, and returns to Add mode. The template's company code values, set
     * by bindAutoComplete, are shown again.
     */
    private void clear() {
        setViewForGLDisplay(tempGLJsonMap, "", true);
        btnUpdate.setVisibility(View.GONE);
        btnAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Warning dialog with the shared "warning" title and a single OK button.
     */
    private void alert(String msg) {
        SweetAlertDialog sweetDialog = new SweetAlertDialog(GLHome.this, SweetAlertDialog.WARNING_TYPE);
        sweetDialog.setTitleText(getResources().getString(R.string.warning)).setContentText(msg).setConfirmText("Ok").show();
    }

    /**
     * Text of the view with this tag in the dynamic table. Returns an empty string when the tag is
     * missing or the view is not a TextView.
     */
    private String getTextByTag(String tag) {
        try {
            TextView textView = layout.findViewWithTag(tag);
            if (textView != null) {
                return textView.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Input filter that accepts an edit only when the current text followed by the new characters
     * parses to an int at least min. Example: with min 10, typing "5" after "1" gives 15 and is
     * kept, while "5" into an empty field gives 5 and is dropped. The new text is always appended
     * at the end, whatever the cursor position.
     */
    private class InputFilterMin implements InputFilter {

        private int min;

        public InputFilterMin(int min) {
            this.min = min;
        }

        /**
         * Throws NumberFormatException when min is not an integer.
         */
        InputFilterMin(String min) {
            this.min = Integer.parseInt(min);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Text that does not parse, such as a lone "-", falls through to the rejection below.
            try {
                String newVal = dest.toString() + source.toString();
                int input = Integer.parseInt(newVal);
                if (isInRange(min, input))
                    return null;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            // Returning "" discards the typed characters; returning null above keeps them
            // unchanged.
            return "";
        }

        /**
         * Lower bound only, inclusive: b equal to a passes.
         */
        private boolean isInRange(int a, int b) {
            return b >= a;
        }

    }

}

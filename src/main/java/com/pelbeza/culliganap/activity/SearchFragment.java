/*
 * Builds an invoice search form whose fields come from the server, then runs the search and opens
 * the result list. init posts the stored role, employee and customer ids to the search endpoint,
 * and the reply's layoutElements array drives createField. createField adds a spinner row, a
 * start/end date row or a single-line text box to the container held in layout. onSearch later
 * walks that container's children in order, tells row kinds apart by view class and collects each
 * row's key and value into a JSON object. That object is Base64-encoded and posted to the snap
 * endpoint, and buildResult hands the returned invoices and a readable filter title to
 * SearchListActivity.
 */
package com.pelbeza.culliganap.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.Invoice;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener {

    /**
     * Container for the generated search rows; onClear and onSearch treat a RelativeLayout child
     * as a combo row, a LinearLayout child as a period row and any other child as a text EditText,
     * so a new row kind needs a root that fits one of those cases.
     */
    private LinearLayout layout;
    /**
     * Read from shared preferences in init and sent both with the field-layout request and with
     * every search request.
     */
    private String roleName, empId, cus_Id;
    /**
     * Invoices from the last search, replaced by a new list on each buildResult call.
     */
    private ArrayList<Invoice> list;
    private TextView emptyMsg;
    private Button btnReset;
    private Button btnSearch;
    private View view;

    private static SearchFragment searchFragment;

    static {
        searchFragment = new SearchFragment();
    }

    /**
     * The fragment is created once in the static initialiser, so every call returns that same
     * object.
     */
    public static Fragment newInstance() {
        return searchFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the page, wires both buttons to onClick, then starts the field-layout request;
        // the fields themselves are added later, when the response arrives.
        view = inflater.inflate(R.layout.activity_search, container, false);

        emptyMsg = view.findViewById(R.id.tv_empty_msg);
        btnSearch = view.findViewById(R.id.btn_search);
        btnReset = view.findViewById(R.id.btn_reset);

        btnReset.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        init(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(@NonNull View view) {
        // When nothing is stored, the role falls back to "Approver" and the two ids to empty
        // strings.
        roleName = (String) SharedPreferencesUtils.getParam(getActivity(), "roleName", "Approver");
        empId = (String) SharedPreferencesUtils.getParam(getActivity(), "employeeId", "");
        cus_Id = (String) SharedPreferencesUtils.getParam(getActivity(), "customerId", "");

        // Assigned before the request is queued, so buildSearchFields, which runs in the success
        // callback, has a container to add rows to.
        layout = view.findViewById(R.id.ll_search_fields);
        String URL = "https://ap-portal.example/rest/myqueue/invoice/search";
        JSONObject params = new JSONObject();
        try {
            params.put("roleName", roleName);
            params.put("employeeId", empId);
            params.put("customerId", cus_Id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success the fields are built first and only then is R.id.page made visible; a failure
        // is only logged, with no retry and no message to the user.
        JsonObjectRequest myReq = new Network().postRequest1(URL, params, new INetwork() {
            @Override
            public void success(JSONObject response) {
                try {
                    Log.d("SearchFragment", "Response :" + response);
                    buildSearchFields(response);
                    view.findViewById(R.id.page).setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {
                Log.d("SearchFragment", "Response error:" + error);
            }
        });

        MyApplication.getInstance().addToRequestQueue(myReq);
    }

    /**
     * Each element of layoutElements wraps its field description in a nested object of the same
     * name, which createField unwraps; a missing array throws JSONException back to the success
     * callback, which logs it.
     */
    private void buildSearchFields(JSONObject response) throws JSONException {
        JSONArray arr = response.getJSONArray("layoutElements");

        for (int i = 0; i < arr.length(); i++) {
            JSONObject jsonObject = (JSONObject) arr.get(i);
            createField(jsonObject);
        }
    }

    /**
     * Chooses the row kind from ieColumnType: "combo" and "period" get their own rows, and any
     * other value, including a missing one (optString gives ""), becomes a text box. Each row
     * keeps ieDisplayProperty, as a tag or inside a SpinnerItem, as the key that onSearch sends.
     */
    private void createField(JSONObject _prop) throws JSONException {
        View rowLayout;
        final JSONObject prop = _prop.getJSONObject("layoutElements");

        final String type = prop.optString("ieColumnType");

        if (type.equals("combo")) {
            rowLayout = LayoutInflater.from(getActivity()).inflate(R.layout.include_search_combo, null, false);
            Spinner tvValue = rowLayout.findViewById(R.id.tv_value);
            ArrayList<String> arr = new ArrayList<>();
            // Position 0 shows the field's display name as a placeholder.
            arr.add(prop.optString("ieDisplayName"));

            final ArrayList<String> arraysValues = new ArrayList<>();
            // Kept index-aligned with arr: the placeholder maps to "", and each comboValues key
            // shown in the spinner maps to its value. For comboValues {"Open":"O"} the lists are
            // [name, "Open"] and ["", "O"], so picking position 1 yields "O".
            arraysValues.add("");

            final JSONObject comboValues;

            comboValues = prop.getJSONObject("comboValues");
            Iterator<String> it = comboValues.keys();
            while (it.hasNext()) {
                String key = it.next();
                arr.add(key);
                arraysValues.add(comboValues.getString(key));
            }

            // Each selection replaces the spinner's tag with a new SpinnerItem holding the mapped
            // value; onSearch reads only this tag, not the adapter.
            tvValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SpinnerItem spinnerItem = new SpinnerItem();
                    spinnerItem.displayName = prop.optString("ieDisplayName");
                    spinnerItem.displayProperty = prop.optString("ieDisplayProperty");
                    spinnerItem.value = arraysValues.get(i);
                    tvValue.setTag(spinnerItem);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arr);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tvValue.setAdapter(dataAdapter);
            layout.addView(rowLayout);
        } else if (type.equals("period")) {

            // Each period row has its own pair of calendars, starting at today, which the date
            // pickers open on and write back into.
            Calendar startDateCalendar = Calendar.getInstance();
            final Calendar endDateCalendar = Calendar.getInstance();

            rowLayout = LayoutInflater.from(getActivity()).inflate(R.layout.row_include_period, null, false);
            final EditText startDate = rowLayout.findViewById(R.id.startDate);

            // Both date boxes carry the same ieDisplayProperty tag; onSearch uses the start box's
            // tag as the key for a two-element [start, end] array.
            startDate.setTag(prop.optString("ieDisplayProperty"));
            // A touch released over the end-side compound drawable (index 2 of
            // getCompoundDrawables) clears the box and consumes the event; any other touch returns
            // false, so the normal click still opens the date picker.
            startDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (startDate.getRight() - startDate.getCompoundDrawables()[2].getBounds().width())) {
                            startDate.setText("");
                            return true;
                        }
                    }
                    return false;
                }
            });

            final EditText endDate = rowLayout.findViewById(R.id.endDate);
            endDate.setTag(prop.optString("ieDisplayProperty"));
            endDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (endDate.getRight() - endDate.getCompoundDrawables()[2].getBounds().width())) {
                            endDate.setText("");
                            return true;
                        }
                    }
                    return false;
                }
            });

            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; keeping
            // the date in the calendar makes the picker reopen on it, and updateLabel writes it to
            // the box.
            final DatePickerDialog.OnDateSetListener startDatePicker = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    startDateCalendar.set(Calendar.YEAR, year);
                    startDateCalendar.set(Calendar.MONTH, monthOfYear);
                    startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel(startDate, startDateCalendar);
                }

            };

            startDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DatePickerDialog(getActivity(), startDatePicker, startDateCalendar
                            .get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH),
                            startDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            // Same as the start picker, but for the end box and its calendar.
            final DatePickerDialog.OnDateSetListener endDatePicker = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    endDateCalendar.set(Calendar.YEAR, year);
                    endDateCalendar.set(Calendar.MONTH, monthOfYear);
                    endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel(endDate, endDateCalendar);
                }
            };

            endDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DatePickerDialog(getActivity(), endDatePicker, endDateCalendar
                            .get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH),
                            endDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            layout.addView(rowLayout);
        } else {
            // Text rows are bare EditTexts 120 pixels high rather than inflated layouts, which is
            // the shape that the final else branch in onSearch and onClear expects.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
            final EditText editText = new EditText(getActivity());
            editText.setLayoutParams(params);
            // Unlike the other properties, the hint uses getString, so a field without
            // ieDisplayName throws JSONException and buildSearchFields stops at that element; the
            // hint is also the label used in the search title.
            editText.setHint(_prop.getJSONObject("layoutElements").getString("ieDisplayName"));
            editText.setTag(prop.optString("ieDisplayProperty"));
            editText.setMaxLines(1);
            editText.setSingleLine(true);
            // Currency fields take numbers; a few lines below every field also gets
            // TYPE_TEXT_FLAG_NO_SUGGESTIONS on top of its class.
            if (type.equals("currency"))
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            // Search icon on the start side.
            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_search_24, 0, 0, 0);

            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Pressing the keyboard's search action in any text box runs the same search as the
            // button; other actions return false and get default handling.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        onSearch(editText);
                        return true;
                    }
                    return false;
                }
            });

            layout.addView(editText);
        }
    }

    /**
     * Formats the date as a two-digit month, a two-digit day and a four-digit year joined by
     * hyphens; Locale.US keeps the digits the same whatever the device locale.
     */
    private void updateLabel(EditText editText, Calendar myCalendar) {
        String myFormat = "MM-dd-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * Resets each row by view class: spinners go back to the placeholder at position 0, and date
     * boxes and text boxes become empty. The per-row catch keeps one failing row from stopping the
     * rest, and the row calendars keep their last picked dates.
     */
    public void onClear(View view) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            try {
                if (layout.getChildAt(i) instanceof RelativeLayout) {
                    RelativeLayout relativeLayout = (RelativeLayout) layout.getChildAt(i);
                    Spinner spinner = (Spinner) relativeLayout.getChildAt(0);
                    spinner.setSelection(0);
                } else if (layout.getChildAt(i) instanceof LinearLayout) {
                    ((EditText) layout.getChildAt(i).findViewById(R.id.startDate)).setText("");
                    ((EditText) layout.getChildAt(i).findViewById(R.id.endDate)).setText("");
                } else {
                    EditText editText = (EditText) layout.getChildAt(i);
                    editText.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects a key and value for every row, even empty ones, but builds the title only from rows
     * that hold a filter. If no row does, a warning dialog is shown and nothing is sent; otherwise
     * the JSON is Base64-encoded into searchParam and posted to the snap endpoint.
     */
    public void onSearch(View view) {
        String searchParams, searchParam = "";

        JSONObject object = new JSONObject();
        String title = "";
        try {
            // Stays true until some row supplies a real value, and it decides whether the request
            // is sent at all.
            boolean noParamsFilters = true;
            JSONObject searchParamsJSON = new JSONObject();

            for (int i = 0; i < layout.getChildCount(); i++) {

                // An exception in one row skips only that row; the remaining rows are still
                // collected.
                try {
                    if (layout.getChildAt(i) instanceof RelativeLayout) {
                        RelativeLayout relativeLayout = (RelativeLayout) layout.getChildAt(i);
                        Spinner spinner = (Spinner) relativeLayout.getChildAt(0);
                        SpinnerItem spinnerItem = (SpinnerItem) spinner.getTag();

                        String _value = spinnerItem.value;
                        // The placeholder's value "" never equals a non-empty display name, so
                        // both branches send "" for it; only an option whose mapped value equals
                        // the display name is also sent as "".
                        if (!spinnerItem.displayName.equals(spinnerItem.value)) {
                            searchParamsJSON.put(spinnerItem.displayProperty, _value);
                        } else {
                            searchParamsJSON.put(spinnerItem.displayProperty, "");
                        }

                        if (_value.trim().length() > 0) {
                            if (!spinnerItem.displayName.equals(spinnerItem.value)) {
                                noParamsFilters = false;
                                if (title.length() > 0)
                                    title += ", ";
                                // The title shows the option's visible text rather than the mapped
                                // value, e.g. "Status : Closed" for an option mapped to "C".
                                title += spinnerItem.displayName + " : " + spinner.getSelectedItem().toString();
                            }
                        }
                    } else if (layout.getChildAt(i) instanceof LinearLayout) {
                        View st = layout.getChildAt(i);
                        final EditText startDate = st.findViewById(R.id.startDate);
                        final EditText endDate = st.findViewById(R.id.endDate);


                        // Both dates are always sent, even when empty, as [start, end] in
                        // MM-dd-yyyy form under the start box's tag.
                        JSONArray _dateArray = new JSONArray();
                        _dateArray.put(startDate.getText().toString());
                        _dateArray.put(endDate.getText().toString());


                        searchParamsJSON.put(startDate.getTag().toString(), _dateArray);
                        if (_dateArray.length() > 0) {
                            try {
                                if (!_dateArray.get(0).equals("")) {
                                    if (title.length() > 0)
                                        title += ", ";
                                    title += "Start Date : " + _dateArray.get(0);
                                }
                                if (!_dateArray.get(1).equals("")) {
                                    if (title.length() > 0)
                                        title += ", ";
                                    title += "End Date : " + _dateArray.get(1);
                                }
                                // a period row counts as a filter once either date is set
                                noParamsFilters = noParamsFilters && _dateArray.get(0).equals("") && _dateArray.get(1).equals("");
                            } catch (Exception e) {
                                Log.d("test", e.toString());
                            }
                        }
                    } else {
                        // Every text box is sent, empty or not, under its ieDisplayProperty tag;
                        // only a value with non-blank content counts as a filter and adds "hint :
                        // value" to the title.
                        EditText editText = ((EditText) layout.getChildAt(i));

                        String _key = editText.getTag().toString();
                        String _value = editText.getText().toString();

                        searchParamsJSON.put(_key, _value);

                        if (_value.trim().length() > 0) {
                            noParamsFilters = false;
                            if (title.length() > 0)
                                title += ", ";
                            title += editText.getHint() + " : " + _value;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached when every row was empty or on its placeholder, so the request is never sent
            // without a filter.
            if (noParamsFilters) {
                SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(getString(R.string.warning))
                        .setConfirmText("Ok")
                        .setContentText("Please enter any fields to search.")
                        .show();
                return;
            }


            searchParams = searchParamsJSON.toString();
            // Base64.DEFAULT breaks its output into lines, so the newlines are removed below
            // before the string goes into the request body.
            searchParam = Base64.encodeToString(searchParams.getBytes(), Base64.DEFAULT);

            object.put("roleName", roleName);
            object.put("status", "");
            object.put("searchParam", searchParam.replace("\n", ""));
            object.put("employeeId", empId);
            // Sent as the string "500", like the other fields here.
            object.put("dataCountMax", "500");
            object.put("customerId", cus_Id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://ap-portal.example/rest/myqueue/invoice/snap";
        // title is reassigned above, so this effectively final copy is what the anonymous callback
        // captures.
        String finalTitle = title;
        // On success, an empty dataList shows the empty message and a toast, and any other result
        // opens the results screen; failure is left unhandled here.
        JsonObjectRequest postRequest = Network.postRequestWithDialog(getActivity(), url, object, new INetwork() {

            @Override
            public void success(JSONObject result) {

                try {
                    JSONArray dataList = result.getJSONArray("dataList");
                    if (dataList.length() == 0) {
                        emptyMsg.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "There is no invoices", Toast.LENGTH_SHORT).show();
                    } else {
                        emptyMsg.setVisibility(View.GONE);
                        buildResult(dataList, finalTitle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {

            }
        });

        MyApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Maps every result object to an Invoice; optString gives "" for missing keys, so absent
     * columns become empty strings instead of errors. The list and the title go to
     * SearchListActivity as the extras listValues and title, which that activity reads back.
     */
    private void buildResult(JSONArray dataList, String title) throws JSONException {
        list = new ArrayList<Invoice>();
        for (int i = 0; i < dataList.length(); i++) {
            JSONObject object = dataList.getJSONObject(i);

            Invoice invoice = new Invoice();
            invoice.setUrn(object.optString("URN"));
            invoice.setCompanyName(object.optString("CompanyName"));
            invoice.setPoNumber(object.optString("PONumber"));
            invoice.setInvoiceNumber(object.optString("InvoiceNumber"));
            invoice.setInvoiceAmount(object.optString("InvoiceAmount"));
            invoice.setCurrency(object.optString("Currency"));
            invoice.setVendorCode(object.optString("VendorCode"));
            invoice.setVendorName(object.optString("VendorName"));
            invoice.setERPID(object.optString("ERPIDNumber"));
            invoice.setQueueName(object.optString("CurrentQueue"));
            invoice.setAssignedDate(object.optString("AssignedDate"));
            invoice.setComments(object.optString("Comments"));
            invoice.setInImageUrl(object.optString("InImageUrl", ""));
            invoice.setFrom(object.optString("Source", ""));
            invoice.setBusinessUnit(object.optString("BusinessUnit"));
            invoice.setDocumentType(object.optString("DocumentType"));
            invoice.setInvoiceDate(object.optString("InvoiceDate"));
            invoice.setPriorityCss(object.optString("Priority", ""));
            invoice.setInvoiceStatus(object.optString("InvoiceStatus"));
            invoice.setAssignedTo(object.optString("Assignedto"));
            invoice.setLastApprover(object.optString("Lastapprover"));
            invoice.setLocation(object.optString("Location"));
            invoice.setSearchOpcoCompany(object.optString("SearchOpcoCompany"));

            list.add(invoice);
        }

        // The only caller passes a non-empty array, so this holds whenever results arrive.
        if (list.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("listValues", list);
            bundle.putString("title", title);

            Intent intent = new Intent(getActivity(), SearchListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Both buttons share this listener and are told apart by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_search) {
            onSearch(view);
        } else if (id == R.id.btn_reset) {
            onClear(view);
        }
    }

    /**
     * Tag object for a combo spinner holding the field label, the request key and the value mapped
     * from the selected position.
     */
    public class SpinnerItem {
        public String displayName;
        public String displayProperty;
        public String value;
    }
}

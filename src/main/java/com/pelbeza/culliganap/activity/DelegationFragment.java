/*
 * Screen for delegating this user's approvals to another approver, for showing the current
 * delegation and for revoking it. onCreateView runs init, which reads the employee and customer
 * IDs and wires the views, and then userDelegation asks the server which of the two panels to
 * show. Typing in the approver field starts a search that refills two parallel lists, and picking
 * a suggestion turns the chosen label into an employee ID in delegatedUser. delegationAssign sends
 * that ID together with the dates and reason. Each server reply also stores an isDelegated flag in
 * shared preferences.
 */
package com.pelbeza.culliganap.activity;

import static android.Manifest.permission.READ_CALENDAR;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.utils.AlertBox;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, focus and item listener, so onClick tells its buttons and date
 * fields apart by view ID.
 */
public class DelegationFragment extends Fragment implements View.OnClickListener,
                                                            View.OnFocusChangeListener,
                                                            AdapterView.OnItemClickListener {


    /**
     * Matched in onRequestPermissionsResult to recognise the reply to the calendar permission
     * request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private EditText startDate;
    private EditText endDate;
    private AutoCompleteTextView invoiceTo;
    private EditText delegationReason;
    private ProgressBar progressBar;
    private DatePickerDialog datepickerDialog;
    /**
     * One calendar is shared by both pickers, and each pick is written into it. Opening the
     * end-date picker right after choosing a start date therefore starts on that start date.
     */
    private Calendar myCalendar;
    private DatePickerDialog.OnDateSetListener date;
    private Activity activity;
    private Context context;
    private LinearLayout delegationAssignLayout;
    private LinearLayout revokeLayout;
    private Button btnSubmit;
    private Button btnCancel;
    private Button btnRevoke;
    private TextView delegationStatus;
    /**
     * Parallel to approverList: entry i is the employee ID for label i. Both lists are replaced on
     * each successful search.
     */
    private ArrayList<String> empIdlist;
    private ArrayList<String> approverList;
    /**
     * Employee ID of the approver picked from the dropdown. It is null until a pick is made and is
     * set back to null by every text edit. delegationAssign sends it as is; org.json drops a key
     * put with a null value, so delDelegatedUser is then left out of the request.
     */
    private String delegatedUser;
    private LinearLayout delegationListContainer;
    /**
     * Read once in init, with an empty string when nothing is stored, and sent in every request
     * this screen makes.
     */
    private String empId, cusId;

    public static Fragment newInstance() {
        return new DelegationFragment();
    }

    public DelegationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delegation, container, false);
        // init must run before userDelegation, because that reply writes to the views and uses the
        // IDs that init sets.
        this.init(view);
        this.userDelegation();
        return view;
    }

    private void init(View view) {
        empId = (String) SharedPreferencesUtils.getParam(getActivity(), "employeeId", "");
        cusId = (String) SharedPreferencesUtils.getParam(getActivity(), "customerId", "");
        myCalendar = Calendar.getInstance();
        activity = getActivity();
        // The application context is used for toasts and the permission check, so they do not
        // depend on this fragment staying attached.
        context = getActivity().getApplicationContext();
        progressBar = view.findViewById(R.id.progressBar);
        // Older platforms tint a wrapped copy of the drawable, and newer ones apply a colour
        // filter. Both paths colour the spinner with the accent colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(getContext(), R.color.colorAccent));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
        startDate = view.findViewById(R.id.dp_start_date);
        endDate = view.findViewById(R.id.dp_end_date);
        btnSubmit = view.findViewById(R.id.btn_submit);
        btnCancel = view.findViewById(R.id.btn_reset);
        btnRevoke = view.findViewById(R.id.btn_revoke);
        invoiceTo = view.findViewById(R.id.et_invoices_to);
        delegationReason = view.findViewById(R.id.et_delegation_reason);
        revokeLayout = view.findViewById(R.id.ll_revoke);
        delegationListContainer = view.findViewById(R.id.delegationListContainer);
        delegationAssignLayout = view.findViewById(R.id.ll_delegation);
        delegationStatus = view.findViewById(R.id.tv_delegation_status);

        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnRevoke.setOnClickListener(this);

        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);

        invoiceTo.setOnFocusChangeListener(this);
        invoiceTo.setOnItemClickListener(this);

        delegationReason.setImeOptions(EditorInfo.IME_ACTION_DONE);
        delegationReason.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The keyboard's Done key submits the form in the same way as the submit button.
        delegationReason.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    delegationAssign();
                    return true;
                }
                return false;
            }
        });
        delegationReason.setMaxLines(3);
        delegationReason.setLines(3);

        // Asked for at start-up. The result is only reported in a toast, and the date pickers open
        // whether or not it is granted.
        if (!checkPermission()) {
            requestPermission();
        }
        // Every text change drops an earlier pick and starts a new approver search. A
        // ClassCastException from binding is ignored so typing is not interrupted.
        invoiceTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                delegatedUser = null;
                try {
                    bindAutoComplete(s);
                } catch (ClassCastException exp) {

                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Searches approvers matching the typed text and fills the dropdown. Display strings and
     * employee IDs go into two lists kept in the same order, so a label's index in approverList
     * also indexes empIdlist.
     */
    private void bindAutoComplete(CharSequence query) {

        // Shown for the search and hidden again in both the success and the fail callback.
        progressBar.setVisibility(View.VISIBLE);

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("SearchType", "Approver");
            postParam.put("dataCountMax", "1000");
            postParam.put("allSearch", query);
            postParam.put("employeeId", empId);
            postParam.put("customerId", cusId);
        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
        Network net = new Network();
        JsonObjectRequest postReq = net.postRequest1("https://ap-portal.example/rest/delegation/approvers", postParam, new INetwork() {
            @Override
            public void success(JSONObject data) {
                progressBar.setVisibility(View.GONE);
                ArrayList<String> arrayList = new ArrayList<String>();
                empIdlist = new ArrayList<String>();
                // New lists are made for each reply, so onItemClick always looks up labels from
                // the most recent completed search.
                approverList = arrayList;
                try {
                    JSONArray dataList = data.getJSONArray("dataList");
                    for (int i = 0; i < dataList.length(); i++) {
                        // Each label is the name, " - " and the level, so an ApproverName of X
                        // with ApproverLevel 2 shows as "X - 2". Duplicate labels resolve to the
                        // first match in onItemClick.
                        arrayList.add(dataList.getJSONObject(i).getString("ApproverName")
                                + " - " +
                                dataList.getJSONObject(i).getString("ApproverLevel"));
                        empIdlist.add(dataList.getJSONObject(i).getString("EmployeeId"));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getActivity(), R.layout.autocomplete_dropdown, arrayList);
                    invoiceTo.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String data) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Every search uses the tag "et", and the earlier ones under it are cancelled before this
        // one is queued under the same tag. Fast typing therefore leaves the newest search as the
        // one meant to fill the dropdown.
        MyApplication.getInstance().cancelPendingRequests("et");
        MyApplication.getInstance().addToRequestQueue(postReq, "et");
    }

    /**
     * Checks against the application context saved in init, so it needs init to have run.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, READ_CALENDAR);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // When a rationale is due, only a toast is shown and no new request is made, so the dialog
        // does not reappear until the user enables the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, READ_CALENDAR)) {
            Toast.makeText(context, "To choose date, please enable calendar permission", Toast.LENGTH_LONG).show();
        } else {
            requestPermissions(new String[]{READ_CALENDAR}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used here is handled; any other code falls through and nothing
        // happens.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as when the request is cancelled, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission Granted.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Permission Denied, You cannot access calendar.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * flag 0 fills the start field and any other value fills the end field. The listener is
     * rebuilt on each open so that it captures the flag. A pick of month index 2, day 5 is written
     * as "03-05-" followed by the year, because Calendar months count from zero.
     */
    private void displayDatePicker(final int flag) {
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                if (flag == 0) {
                    startDate.setText(sdf.format(myCalendar.getTime()));
                } else {
                    endDate.setText(sdf.format(myCalendar.getTime()));
                }
                // The order check runs only once both fields hold text. A bad order only raises a
                // toast, and the field keeps the date just picked.
                if (!startDate.getText().toString().equals("") && !endDate.getText().toString().equals("")) {
                    if (!isDateAfter(startDate.getText().toString(), endDate.getText().toString())) {
                        Toast.makeText(context, "please select end date greater than start date", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        datepickerDialog = new DatePickerDialog(activity, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        // The minimum is one second before now, so today stays selectable while every earlier day
        // is blocked.
        datepickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000); // Disable past date
        datepickerDialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dp_start_date:
                displayDatePicker(0);
                break;
            case R.id.dp_end_date:
                displayDatePicker(1);
                break;
            case R.id.btn_submit:
                delegationAssign();
                break;
            // Clearing invoiceTo fires its text watcher, which also nulls delegatedUser and starts
            // a search for the empty text.
            case R.id.btn_reset:
                startDate.setText("");
                endDate.setText("");
                invoiceTo.setText("");
                delegationReason.setText("");
                break;
            case R.id.btn_revoke:
                revokeDelegation();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the current delegation state. An empty status, or the text "null" that getString
     * returns for a JSON null, means there is no delegation and the entry form is shown. The reply
     * may come after the fragment has left its activity, so it uses the activity kept by init.
     */
    private void userDelegation() {
        // Builds the same body that revokeDelegation sends, with the fixed queue code also used by
        // delegationAssign.
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("delegatedQueue", "P004");
            postParam.put("employeeId", empId);
            postParam.put("customerId", cusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Network net = new Network();
        JsonObjectRequest postReq = net.postRequest1("https://ap-portal.example/rest/delegation/user", postParam, new INetwork() {
            @Override
            public void success(final JSONObject data) {
                try {
                    String status = data.getString("delegationStatus");
                    // A status of only spaces also counts as empty, because of the trim.
                    if (!status.trim().equals("") && !status.equals("null") && !status.isEmpty()) {

                        delegationAssignLayout.setVisibility(View.GONE);
                        revokeLayout.setVisibility(View.VISIBLE);
                        delegationStatus.setText(status);

                        // When delegationList is present, its length decides the layout. A
                        // non-empty list shows one row per entry, hides Revoke and stores false.
                        // An empty list shows Revoke and stores true. When the list is absent, the
                        // status prefix decides the flag.
                        if (data.has("delegationList")) {
                            JSONArray delegationList = data.getJSONArray("delegationList");
                            if (delegationList.length() > 0) {
                                SharedPreferencesUtils.setParam(activity,"isDelegated",false);

                                btnRevoke.setVisibility(View.GONE);

                                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Old rows are cleared first, so loading the status again does not
                                // duplicate the list.
                                delegationListContainer.removeAllViews();
                                for (int p = 0; p < delegationList.length(); p++) {
                                    JSONObject delegation = delegationList.getJSONObject(p);
                                    View delegationListView = inflater.inflate(R.layout.inflate_delegation_list, null, false);
                                    TextView approverNameTv = delegationListView.findViewById(R.id.tv_approverName);
                                    TextView invoiceCount = delegationListView.findViewById(R.id.tv_invoice_count);
                                    TextView approvalQueue = delegationListView.findViewById(R.id.tv_approval_queue);
                                    TextView delegateReason = delegationListView.findViewById(R.id.tv_delegateReason);

                                    // optString gives an empty string for a missing field, so a
                                    // row with absent data still inflates and shows blanks.
                                    approverNameTv.setText(delegation.optString("approverName"));
                                    invoiceCount.setText(delegation.optString("invoiceCount"));
                                    approvalQueue.setText(delegation.optString("approvalQueue"));
                                    delegateReason.setText(delegation.optString("delegateReason"));

                                    delegationListContainer.addView(delegationListView);
                                }
                            }else{
                                btnRevoke.setVisibility(View.VISIBLE);
                                SharedPreferencesUtils.setParam(activity,"isDelegated",true);
                            }
                        }else if(status.startsWith("You have been given Approval Rights")){
                            SharedPreferencesUtils.setParam(activity,"isDelegated",false);
                        }else{
                            SharedPreferencesUtils.setParam(activity,"isDelegated",true);
                        }
                    } else {
                        // No delegation: the form is shown and emptied. Clearing invoiceTo also
                        // starts an approver search through the text watcher.
                        SharedPreferencesUtils.setParam(activity,"isDelegated",false);
                        revokeLayout.setVisibility(View.GONE);
                        delegationAssignLayout.setVisibility(View.VISIBLE);
                        startDate.setText("");
                        endDate.setText("");
                        invoiceTo.setText("");
                        delegationReason.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void fail(String data) {

            }
        });
        // Queued without the "et" tag, so cancelling approver searches does not cancel this
        // request.
        MyApplication.getInstance().addToRequestQueue(postReq);
    }

    /**
     * Sends the same body as userDelegation to the revoke endpoint. On success the flag is cleared
     * and the empty entry form replaces the status panel.
     */
    private void revokeDelegation() {
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("delegatedQueue", "P004");
            postParam.put("employeeId", empId);
            postParam.put("customerId", cusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Network.postRequestWithDialog1(this.getActivity(), "https://ap-portal.example/rest/delegation/revoke",postParam, new INetwork() {
            @Override
            public void success(JSONObject data) {
                // Uses the activity current at reply time, unlike userDelegation, which uses the
                // one saved in init.
                SharedPreferencesUtils.setParam(DelegationFragment.this.getActivity(),"isDelegated",false);
                revokeLayout.setVisibility(View.GONE);
                delegationAssignLayout.setVisibility(View.VISIBLE);
                startDate.setText("");
                endDate.setText("");
                invoiceTo.setText("");
                delegationReason.setText("");
            }

            @Override
            public void fail(String data) {

            }
        });
    }

    /**
     * The request body is built before validation, but it is sent only when both dates and the
     * reason are non-blank and the end date is not before the start date. The approver field is
     * not checked, so delegatedUser may still be null when the request goes out.
     */
    private void delegationAssign() {
        JSONObject postParam = new JSONObject();
        JSONObject delegationJSON = new JSONObject();
        try {
            postParam.put("employeeId", empId);
            postParam.put("customerId", cusId);

            delegationJSON.put("delDelegatedUser", delegatedUser);
            delegationJSON.put("delegatedQueue", "P004");
            delegationJSON.put("delStartDate", startDate.getText().toString());
            delegationJSON.put("delEndDate", endDate.getText().toString());
            delegationJSON.put("delReasons", delegationReason.getText().toString());
            postParam.put("delegation", delegationJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (startDate.getText().toString().trim().equals("") ||
                endDate.getText().toString().trim().equals("") ||
                delegationReason.getText().toString().trim().equals("")) {
            Toast.makeText(this.getActivity(), "please select all fields", Toast.LENGTH_SHORT).show();
        } else {
            // Equal start and end dates pass, because isDateAfter returns true when the end is not
            // before the start.
            if (!isDateAfter(startDate.getText().toString(), endDate.getText().toString())) {
                Toast.makeText(context, "please select end date greater than start date", Toast.LENGTH_SHORT).show();
            } else {
                Network.postWithDialog(this.getActivity(), "https://ap-portal.example/rest/delegation/assign", postParam,
                        new INetwork() {
                            @Override
                            public void success(JSONObject data) {
                                try {
                                    String status = data.getString("delegationStatus");
                                    // A non-empty status is handled like the no-list case in
                                    // userDelegation: the prefix decides the flag, and the status
                                    // panel replaces the form.
                                    if (!status.trim().equals("") && !status.equals("null") && !status.isEmpty()) {
                                        if (status.startsWith("You have been given Approval Rights")){
                                            SharedPreferencesUtils.setParam(DelegationFragment.this.getActivity(),"isDelegated",false);
                                        }else{
                                            SharedPreferencesUtils.setParam(DelegationFragment.this.getActivity(),"isDelegated",true);
                                        }
                                        delegationAssignLayout.setVisibility(View.GONE);
                                        revokeLayout.setVisibility(View.VISIBLE);
                                        delegationStatus.setText(status);
                                    } else {
                                        SharedPreferencesUtils.setParam(DelegationFragment.this.getActivity(),"isDelegated",false);
                                        new AlertBox(DelegationFragment.this.getActivity())
                                                .setMessage("Oops!!!", data.optString("error"))
                                                .setConfirmText("Ok")
                                                .setConfirmListener(new AlertBox.BoxInterface() {
                                                    @Override
                                                    public void clickListener(AlertBox alertBox) {

                                                    }
                                                })
                                                .show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(String data) {

                            }
                        });
            }
        }
    }

    /**
     * Returns true when the end date is the same as or later than the start date. Any parse
     * failure, such as an empty string, returns false. For start "03-10" and end "03-09" of the
     * same year, the end is before the start, so the result is false. SimpleDateFormat is lenient
     * by default, so an out-of-range month rolls over instead of failing.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "MM-dd-yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date endingDate = df.parse(endDate);
            Date startingDate = df.parse(startDate);
            return endingDate.before(startingDate) ? false : true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Registered on invoiceTo in init, but focus changes cause no action.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * The widget replaces the text before calling this, so the text watcher has already cleared
     * delegatedUser and started a new search. Setting the ID here, afterwards, is what keeps the
     * pick for delegationAssign.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dropdown may show only part of the latest search, so the picked label is looked up in
        // the whole list, whose index also gives the chosen approver's employee ID.
        delegatedUser = empIdlist.get(approverList.indexOf(parent.getItemAtPosition(position)));
    }
}

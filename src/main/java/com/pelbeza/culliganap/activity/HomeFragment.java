/*
 * Home dashboard that shows counts of in-process and completed invoices for a chosen employee,
 * plus a spinner to pick "Myself" or someone who has delegated approval to the user. Three
 * parallel lists (names, employee IDs, emails) share the spinner's indices; picking an entry
 * writes that person's ID and email to the "tempEmployeeId" and "temp_emp_email" preferences,
 * which initData reads before posting the status request and filling the buttons.
 * getDelegationList appends delegators to those lists, so setSpinner must create them first.
 * Tapping a count saves a "status" preference and opens ListActivity.
 */
package com.pelbeza.culliganap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.MySingleton;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * newInstance caches the first fragment here and returns that same object on every later call.
     */
    private static HomeFragment homeFragment;
    public TextView tv_circle;
    public int inProg = 0;
    public int completed = 0;
    public Button tvInProg, tvCompleted;
    /**
     * Index i in arrayNames, arrayEmployeeIDs and arrayEmployeeEmails refers to the same person; index
     * 0 is always the logged-in user.
     */
    ArrayList<String> arrayEmployeeEmails;
    ArrayList<String> arrayEmployeeIDs;
    boolean isFirst = true;
    ArrayAdapter<String> spinnerAdapter;
    ArrayList<String> arrayNames;
    Spinner tvValue;
    private View page;
    private TextView tvApproval;
    private TextView username;

    public static Fragment newInstance() {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        return homeFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null && getView().getWindowToken() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting the flag here makes the next onResume load the counts; onResume clears it, so
        // later resumes reload only when the flag is set to true again.
        MySingleton.getInstance().setInvoiceChangesDone(true);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        tv_circle = view.findViewById(R.id.tv_circle);

        tvInProg = view.findViewById(R.id.tv_inprogess);
        tvCompleted = view.findViewById(R.id.tv_completed);
        username = view.findViewById(R.id.username);
        username.setText("Welcome, " + SharedPreferencesUtils.getParam(getActivity(), "userName", ""));

        tvInProg.setOnClickListener(this);
        tv_circle.setOnClickListener(this);
        tvCompleted.setOnClickListener(this);
        page = view.findViewById(R.id.page_home);
        // The page stays hidden until the first status response arrives in initData.
        page.setVisibility(View.INVISIBLE);
        tvApproval = view.findViewById(R.id.tv_approval);
        tvValue = view.findViewById(R.id.tv_value);

        // The temporary keys are reset to the user's own ID and email on every view creation, so a
        // delegate picked earlier does not carry over.
        String employeeId = (String) SharedPreferencesUtils.getParam(getActivity(), "employeeId", "");
        SharedPreferencesUtils.setParam(getActivity(), "tempEmployeeId", employeeId);
        String myEmail = (String) SharedPreferencesUtils.getParam(getActivity(), "myEmail", "");
        SharedPreferencesUtils.setParam(getActivity(), "temp_emp_email", myEmail);


        // setSpinner runs first because getDelegationList appends to its lists and calls
        // spinnerAdapter.notifyDataSetChanged.
        setSpinner();
        getDelegationList();

        return view;
    }

    private void setSpinner() {

        arrayNames = new ArrayList<>();


        arrayNames.add("Myself");

        arrayEmployeeIDs = new ArrayList<>();


        // tempEmployeeId was just set to the user's own employeeId in onCreateView, so entry 0 is
        // the user.
        arrayEmployeeIDs.add((String) SharedPreferencesUtils.getParam(getActivity(), "tempEmployeeId", ""));

        arrayEmployeeEmails = new ArrayList<>();

        arrayEmployeeEmails.add((String) SharedPreferencesUtils.getParam(getActivity(), "myEmail", ""));

        tvValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position picks the matching entry from each list, so choosing the second
                // item (i = 1) uses the first delegator's usEmployeeId and emailId, and the counts
                // are then reloaded for that person.
                SharedPreferencesUtils.setParam(getActivity(), "tempEmployeeId", arrayEmployeeIDs.get(i));
                SharedPreferencesUtils.setParam(getActivity(), "temp_emp_email", arrayEmployeeEmails.get(i));

                initData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrayNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tvValue.setAdapter(spinnerAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (MySingleton.getInstance().isInvoiceChangesDone()) {
            MySingleton.getInstance().setInvoiceChangesDone(false);
            initData();
        }

    }

    private void initData() {
        // The request uses the selected person's tempEmployeeId, not the logged-in employeeId.
        String employeeId = (String) SharedPreferencesUtils.getParam(getActivity(), "tempEmployeeId", "");
        String roleName = (String) SharedPreferencesUtils.getParam(getActivity(), "roleName", "");
        String customerId = (String) SharedPreferencesUtils.getParam(getActivity(), "customerId", "");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("roleName", roleName);
            jsonBody.put("employeeId", employeeId);
            jsonBody.put("customerId", customerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Network.postRequestWithDialog1(getActivity(), "https://api.example/rest/myqueue/approval/status", jsonBody, new INetwork() {
            @Override
            public void success(JSONObject response) {
                page.setVisibility(View.VISIBLE);

                try {
                    // Expects {"dataCount":{"inprocess":{"count":n},"completed":{"count":m}}}; if
                    // a key is missing, the exception is logged and the previous values (0 at
                    // first) are shown.
                    inProg = response.getJSONObject("dataCount").getJSONObject("inprocess").getInt("count");
                    completed = response.getJSONObject("dataCount").getJSONObject("completed").getInt("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                tvInProg.setText("In Process (" + inProg + ")");
                tvCompleted.setText("Completed (" + completed + ")");
                // The total is the sum of both counts: 3 in process and 5 completed give "Total
                // Invoice for approval 8", while the circle shows only the 3.
                tvApproval.setText("Total Invoice for approval " + (inProg + completed));

                tv_circle.setText(inProg + "");
            }

            @Override
            public void fail(String error) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Both the in-process button and the circle select "In Process"; any other registered
        // view, which here is only tvCompleted, selects "Completed".
        if (view == tvInProg || view == tv_circle) {
            SharedPreferencesUtils.setParam(getActivity(), "status", "In Process");
        } else {
            SharedPreferencesUtils.setParam(getActivity(), "status", "Completed");
        }
        startActivity(new Intent(getActivity(), ListActivity.class));
    }

    private void getDelegationList() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Loading...");
        // The dialog cannot be dismissed by the user; it is closed in success or fail and is also
        // passed to Network.postRequest.
        pDialog.show();
        pDialog.setCancelable(false);


        JSONObject bodyReq = new JSONObject();
        try {
            // The logged-in employeeId is used here, not tempEmployeeId, so the list is always of
            // people delegating to the user.
            bodyReq.put("employeeId", SharedPreferencesUtils.getParam(getActivity(), "employeeId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = Network.postRequest("https://api.example/rest/delegation/assigned", bodyReq, new INetwork() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    pDialog.cancel();
                    String status = jsonObject.optString("status");
                    if (status.equalsIgnoreCase("Success")) {

                        JSONArray roles = (JSONArray) jsonObject.get("roles");
                        for (int i = 0; i < roles.length(); i++) {
                            JSONObject role = roles.getJSONObject(i);

                            // Only roles whose isApproverQueue reads as the text "1" add
                            // delegators; other roles are skipped.
                            if (role.getString("isApproverQueue").equals("1")) {
                                JSONArray delegationList = role.getJSONArray("delegationList");
                                if (delegationList.length() > 0) {
                                    for (int j = 0; j < delegationList.length(); j++) {
                                        JSONObject delegation = delegationList.getJSONObject(j);
                                        // optString returns an empty string for missing fields, so
                                        // each entry still adds one item to all three lists and
                                        // keeps them the same length.
                                        arrayNames.add(delegation.optString("usUserName"));
                                        arrayEmployeeIDs.add(delegation.optString("usEmployeeId"));
                                        arrayEmployeeEmails.add(delegation.optString("emailId"));
                                    } // end of for

                                }
                                // Called once for each approver role, even when its delegationList
                                // is empty.
                                spinnerAdapter.notifyDataSetChanged();

                            } // end of if
                        } // end of for
                    } else {
                        String message = jsonObject.optString("message");
                        // An empty message or the literal "null" is replaced by a default text
                        // before the toast is shown.
                        message = (message.equals("") | message.equalsIgnoreCase("null")) ? "Please enter valid login details!" : message;
                        Toast.makeText(pDialog.getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {
                // On a network failure the dialog is closed and only a toast is shown; the spinner
                // keeps just "Myself".
                if (pDialog != null) pDialog.cancel();
                Toast.makeText(pDialog.getContext(), "Network problem, please try again!", Toast.LENGTH_SHORT).show();
            }
        }, pDialog);

        // The request is only sent once it is added to the application queue.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}

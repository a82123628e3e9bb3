/*
 * Lets the user search for an approver and returns the chosen one to the calling screen.
 * Submitting a non-blank query posts a request through the app's request queue. The reply is
 * narrowed to people who can approve, stored in selectableItems and shown with a new adapter that
 * reports taps back to this activity. onItemSelected turns the choice into a JSON array of
 * read-only label and value fields and finishes with RESULT_OK, passing the array as the "result"
 * extra. The caller must start this screen for a result to receive the choice.
 */
package com.pelbeza.culliganap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.adapter.ApproverSelectionAdapter;
import com.pelbeza.culliganap.adapter.SelectableViewHolder;
import com.pelbeza.culliganap.model.Approver;
import com.pelbeza.culliganap.model.SubApprover;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApproverSelectionActivity extends BaseActivity implements SelectableViewHolder.OnItemSelectedListener {

    RecyclerView recyclerView;
    List<Approver> selectableItems;
    SearchView searchView;
    /**
     * Holds the last tapped approver; it is set just before the screen finishes.
     */
    Approver selectedApprover = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approver_selection);
        // Action bar errors are logged and setup continues, since the search field and the list
        // below do not use the bar.
        try {

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Approver");
            }

        } catch (Exception e1) {
            FirebaseCrashlytics.getInstance().log(e1.toString());
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchView = findViewById(R.id.searchView);
        // Both calls keep the search field expanded and editable from the start, instead of
        // showing only an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        recyclerView = findViewById(R.id.selection_list);
        recyclerView.setLayoutManager(layoutManager);
        selectableItems = new ArrayList<>();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A query of only spaces counts as empty and shows a prompt instead of sending a
                // request. Otherwise the untrimmed query is what gets sent.
                if (!query.trim().equalsIgnoreCase("")) {
                    getApproversList(query);

                } else {
                    Toast.makeText(ApproverSelectionActivity.this, "Please enter keyword", Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the default submit action to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing alone starts no search; only a submit does.
                return false;
            }
        });


    }


    @Override
    public void onItemSelected(SubApprover subApprover) {
        Snackbar.make(recyclerView, "Selected item is " + subApprover.approverName + ", Totally "
                + " selectem item count is ", Snackbar.LENGTH_LONG).show();

        selectedApprover = subApprover;

        // The five fields go in a fixed order: approver name, email, company, approval limit and
        // employee ID. Each is built by getItems from the chosen approver.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(getItems("Approver", subApprover.approverName));
        jsonArray.put(getItems("Approver Email", subApprover.email));
        jsonArray.put(getItems("Company", subApprover.company));
        jsonArray.put(getItems("Approval Limit", subApprover.approvalLevel));
        jsonArray.put(getItems("ApproverID", subApprover.employeeId));
        Intent intent = new Intent();
        intent.putExtra("result", jsonArray.toString());
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Builds one read-only text field from the given label and value, with every other key fixed.
     * readOnly and fieldLength are sent as the strings "true" and "0". On a JSON error it logs to
     * Crashlytics and returns null.
     */
    private JSONObject getItems(String label, String val) {
        try {
            JSONObject rawinputjsonobj = new JSONObject();

            rawinputjsonobj.put("label", label);
            rawinputjsonobj.put("type", "text");
            rawinputjsonobj.put("value", val);
            rawinputjsonobj.put("readOnly", "true");
            rawinputjsonobj.put("elementDisplayProperty", "invoice.invoiceData.indEmployeeMyValue");
            rawinputjsonobj.put("fieldLength", "0");
            return rawinputjsonobj;
        } catch (Exception e1) {
            FirebaseCrashlytics.getInstance().log(e1.toString());
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ApproverSelectionActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getApproversList(String searchApprover) {
        // Both IDs default to empty strings when never stored, and are sent as they are.
        String tempEmpID = (String) SharedPreferencesUtils.getParam(this, "tempEmployeeId", "");
        String customerId = (String) SharedPreferencesUtils.getParam(this, "customerId", "");
        // The user cannot dismiss the dialog, so both the success and the fail callbacks cancel
        // it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(ApproverSelectionActivity.this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);
        JSONObject data = new JSONObject();

        try {

            data.put("SearchType", "Approver");
            data.put("dataCountMax", "100");
            data.put("allSearch", searchApprover);
            data.put("employeeId", tempEmpID);
            data.put("customerId", customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = Network.postRequest("https://culliganap.example/rest/myqueue/reassign/approvers", data, new INetwork() {
            @Override
            public void success(JSONObject response) {
                if (pDialog != null) {
                    pDialog.cancel();
                }

                try {
                    if (response.has("dataList")) {
                        // Each reply with a dataList replaces the list contents, so results of an
                        // earlier search never mix with these.
                        selectableItems.clear();
                        JSONArray json_array = response.getJSONArray("dataList");
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject result = (JSONObject) json_array.get(i);
                            // Only entries whose canApprove is "Y", in any case, are kept.
                            // optString turns a missing field into an empty string, so an entry
                            // without canApprove is dropped and a missing detail shows as blank.
                            if (result.optString("canApprove").equalsIgnoreCase("Y")) {
                                Approver approverObj = new Approver();
                                approverObj.approverName = result.optString("ApproverName");
                                approverObj.restrictionEmail = result.optString("RestrictionEmail");
                                approverObj.employeeId = result.optString("EmployeeId");
                                approverObj.businessUnit = result.optString("BusinessUnit");
                                approverObj.managerName = result.optString("ManagerName");
                                approverObj.authorisationGroup = result.optString("AuthorisationGroup");
                                approverObj.title = result.optString("Title");
                                approverObj.company = result.optString("Company");
                                approverObj.restrictionAccess = result.optString("RestrictionAccess");
                                approverObj.email = result.optString("Email");
                                approverObj.approvalLevel = result.optString("ApprovalLevel");
                                approverObj.aCELocation = result.optString("ACELocation");
                                approverObj.approverLevel = result.optString("ApproverLevel");
                                approverObj.approvalReassignrestriction = result.optString("ApprovalReassignrestriction");
                                selectableItems.add(approverObj);
                            }
                        }
                        // The empty text and the list swap visibility. A reply with entries but
                        // none able to approve therefore shows the empty message.
                        if (selectableItems.size() > 0) {
                            findViewById(R.id.emptyText).setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                        } else {
                            findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        // A new adapter is built for each reply over the shared list, with this
                        // activity as its selection listener.
                        ApproverSelectionAdapter adapter = new ApproverSelectionAdapter(ApproverSelectionActivity.this, ApproverSelectionActivity.this, selectableItems, false);
                        recyclerView.setAdapter(adapter);
                    } else if (response.has("NoData")) {
                        Toast.makeText(ApproverSelectionActivity.this.getApplicationContext(), response.getString("NoData"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ApproverSelectionActivity.this.getApplicationContext(), "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A JSON error while reading the reply gets the same retry message.
                    Toast.makeText(ApproverSelectionActivity.this.getApplicationContext(), "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void fail(String t) {
                // On failure only the dialog is closed; the list and the empty text keep their
                // last state.
                if (pDialog != null) {
                    pDialog.cancel();
                }
            }
        }, pDialog);

        // The request is sent only once it is added to the application-wide queue.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}

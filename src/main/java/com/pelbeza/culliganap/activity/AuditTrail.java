/*
 * Shows the audit history of one invoice, picked by the "urn" extra. onCreate sets the title from
 * the URN and calls initData, which posts the URN with the stored role and customer ID. On
 * success, each entry of auditTrailList goes to buildAudits, which inflates one row and appends it
 * to the ll_audit container. Rows are only ever added, and the request is made once per onCreate.
 */
package com.pelbeza.culliganap.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditTrail extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_trail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String urn = getIntent().getStringExtra("urn");
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(String.format("URN : %s", urn));
        initData(urn);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up closes the screen and consumes the event; other items go to the parent handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void initData(String urn) {
        // The role defaults to "Approver" and the customer ID to an empty string when never
        // stored.
        String roleName = (String) SharedPreferencesUtils.getParam(this, "roleName", "Approver");
        String customerId = (String) SharedPreferencesUtils.getParam(this, "customerId", "");
        JSONObject data = new JSONObject();
        try {

            data.put("urn", urn);
            data.put("roleName", roleName);
            data.put("customerId", customerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = Network.postRequestWithDialog(this, "https://culliganap.example/rest/myqueue/invoice/openInvoiceAudit", data, new INetwork() {

            @Override
            public void success(JSONObject response) {
                try {

                    // A reply without auditTrailList throws here. The error is only printed and no
                    // rows are added.
                    JSONArray auditTaskList = response.getJSONArray("auditTrailList");
                    LinearLayout ll_audit = findViewById(R.id.ll_audit);
                    // Rows are appended in the order the server lists the entries.
                    for (int i = 0; i < auditTaskList.length(); i++) {
                        JSONObject x = auditTaskList.getJSONObject(i);
                        buildAudits(ll_audit, x);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String error) {

            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void buildAudits(LinearLayout ll_audit, JSONObject x) throws JSONException {
        // An entry with none of these five keys is skipped and adds no row.
        if (x.has("mqtQueueName") || x.has("ithProcessedDate") || x.has("usEmailId") || x.has("ithTaskStatus") || x.has("ithUserAction")) {
            String PROCESSED_BY = "";
            String PROCESSED_DATE = "";
            // A blank email or the text "null", in any case, falls back to the stored "myEmail"
            // value, or to an empty string if that was never stored.
            if (x.optString("usEmailId").trim().equals("") || x.optString("usEmailId").equalsIgnoreCase("null")) {
                String approverFirstName = (String) SharedPreferencesUtils.getParam(this, "myEmail", "");
                PROCESSED_BY = approverFirstName;
            } else {
                PROCESSED_BY = x.optString("usEmailId");
            }
            // The date is left blank when it is empty or the literal "null"; here the "null" match
            // is case-sensitive.
            if (!x.optString("ithProcessedDate").trim().equals("") && !x.optString("ithProcessedDate").equals("null")) {
                PROCESSED_DATE = x.optString("ithProcessedDate");
            }
            // Inflated with no parent, so the row's root layout attributes are not applied, and
            // addView gives it the container's default params.
            View v2 = LayoutInflater.from(this).inflate(R.layout.row_audit_trail, null, false);
            TextView tv_queue_name = v2.findViewById(R.id.tv_queue_name);
            // A missing key shows as an empty value after the label, since optString returns ""
            // for it.
            tv_queue_name.setText(String.format("Queue Name : %s", x.optString("mqtQueueName")));
            TextView tv_queue_status = v2.findViewById(R.id.tv_queue_status);
            tv_queue_status.setText(String.format("Queue Status : %s", x.optString("ithTaskStatus")));
            // Example: status "In Process" with usEmailId "null" reads "Allotted User : " followed
            // by the stored email. Any other status is labelled "Processed By".
            if (x.optString("ithTaskStatus").equalsIgnoreCase("In Process")) {
                TextView tv_processed_by = v2.findViewById(R.id.tv_processed_by);
                tv_processed_by.setText(String.format("Allotted User : %s", PROCESSED_BY));
            } else {
                TextView tv_processed_by = v2.findViewById(R.id.tv_processed_by);
                tv_processed_by.setText(String.format("Processed By : %s", PROCESSED_BY));
            }
            TextView tv_processed_date = v2.findViewById(R.id.tv_processed_date);
            tv_processed_date.setText(String.format("Processed Date : %s", PROCESSED_DATE));
            ll_audit.addView(v2);
        }

    }
}

/*
 * Lists invoices of one status for one employee and customer, with the filter values read from
 * shared preferences. The rows are fetched from the server and turned into Invoice objects. They
 * are shown in a searchable RecyclerView. Tapping a row stores its URN and AutoId in MySingleton
 * and opens InvoiceDetailsActivity, unless approval rights are delegated. The screen also closes
 * itself on resume when MyApplication's getBack flag is 1.
 */
package com.pelbeza.culliganap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.Invoice;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.MySingleton;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.RecyclerItemClickListener;
import com.pelbeza.culliganap.adapter.TasksListAdapter;
import com.pelbeza.culliganap.utils.IOUtils;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends BaseActivity {

    /**
     * Stays null until the first successful response; setAdaptor hands it to the adapter.
     */
    private ArrayList<Invoice> list;
    private TasksListAdapter mAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // initData calls getSupportActionBar without a null check, unlike the lines below.
        initData();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset to 0 before finishing, so a single signal closes this screen only
        // once.
        if (MyApplication.getInstance().getBack == 1) {
            MyApplication.getInstance().getBack = 0;
            finish();
        }
    }

    private void initData() {
        // roleName falls back to "Approver"; the other three fall back to empty strings.
        String roleName = (String) SharedPreferencesUtils.getParam(ListActivity.this, "roleName", "Approver");
        String tempEmployeeId = (String) SharedPreferencesUtils.getParam(ListActivity.this, "tempEmployeeId", "");
        String customerId = (String) SharedPreferencesUtils.getParam(ListActivity.this, "customerId", "");
        String status = (String) SharedPreferencesUtils.getParam(ListActivity.this, "status", "");
        final ActionBar actionBar = getSupportActionBar();
        // The bare status is shown until the response replaces it with a count, such as "In
        // Process (12)".
        actionBar.setTitle(status);
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("roleName", roleName);
            mainObj.put("status", status);
            mainObj.put("searchParam", "");
            mainObj.put("employeeId", tempEmployeeId);
            // Asks for at most 1000 rows; the limit is sent as a string.
            mainObj.put("dataCountMax", "1000");
            mainObj.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Network.postRequestWithDialog1(ListActivity.this, "https://invoices.example/rest/myqueue/invoice/snap", mainObj, new INetwork() {
            @Override
            public void success(JSONObject result) {
                try {
                    // A missing "dataList" throws here and is printed; setAdaptor below still runs
                    // with whatever list holds.
                    JSONArray dataList = result.getJSONArray("dataList");
                    list = new ArrayList<>();
                    actionBar.setTitle(status + " (" + dataList.length() + ")");
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject row = dataList.getJSONObject(i);
                        Invoice obj = new Invoice();
                        obj.setAutoId(row.optString("AutoId"));
                        obj.setUrn(row.optString("URN"));
                        obj.setFrom(row.optString("Source"));
                        obj.setBusinessUnit(row.optString("BusinessUnit"));
                        obj.setDocumentType(row.optString("DocumentType"));
                        obj.setInvoiceNumber(row.optString("InvoiceNumber"));
                        obj.setInvoiceAmount(row.optString("InvoiceAmount"));
                        obj.setCurrency(row.optString("Currency"));
                        obj.setInvoiceDate(row.optString("InvoiceDate"));
                        // The order date is derived by IOUtils from the same InvoiceDate text.
                        obj.setOrderDate(IOUtils.getOrderDate(row.optString("InvoiceDate")));
                        obj.setVendorName(row.optString("VendorName"));
                        // Each row takes the requested status rather than a per-row field.
                        obj.setInvoiceStatus(status);
                        // The date line depends on the status: "In Process" rows show AssignedDate
                        // and all others ProcessedDate; a missing date is shown empty.
                        if (status.equals("In Process")) {
                            obj.setAssignedDate("Date Assigned : " + row.optString("AssignedDate"));
                        } else {
                            obj.setAssignedDate("Date Processed : " + row.optString("ProcessedDate"));
                        }
                        // A row without Priority gets an empty string.
                        obj.setPriorityCss(row.optString("Priority", ""));
                        list.add(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAdaptor();
            }

            // On failure nothing is built, so the list stays empty.
            @Override
            public void fail(String message) {

            }
        });
    }

    /**
     * Builds the list, its search and its tap handling; it runs once per successful response.
     */
    private void setAdaptor() {
        final SearchView searchView = findViewById(R.id.searchView);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdaptor = new TasksListAdapter(this, list);
        mRecyclerView.setAdapter(mAdaptor);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters through the adapter's Filter.
                mAdaptor.getFilter().filter(newText);
                return true;
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The flag defaults to false when never stored; while it is true, taps only show a
                // notice.
                if ((Boolean) SharedPreferencesUtils.getParam(ListActivity.this, "isDelegated", false)) {
                    Toast.makeText(getApplicationContext(), "you have provided approval rights to another approver", Toast.LENGTH_SHORT).show();
                } else {
                    // The row is read through the adapter rather than from list.
                    Invoice invoice = mAdaptor.getItem(position);
                    MySingleton mySingleton = MySingleton.getInstance();
                    // The chosen invoice reaches the details screen through MySingleton rather
                    // than intent extras.
                    mySingleton.setUrn(invoice.getUrn());
                    mySingleton.setAutoId(invoice.getAutoId());
                    Intent intent = new Intent(ListActivity.this, InvoiceDetailsActivity.class);
                    ListActivity.this.startActivity(intent);
                }
            }
        }));
    }
}

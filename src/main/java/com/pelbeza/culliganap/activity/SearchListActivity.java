/*
 * Shows the invoices found by a search in an expandable list, taking the list and a filter title
 * from the launching intent's extras, and shows an empty message instead when there are none.
 */
package com.pelbeza.culliganap.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.pelbeza.culliganap.Invoice;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.adapter.SearchListAdapter;

import java.util.ArrayList;

public class SearchListActivity extends BaseActivity {

    ArrayList<Invoice> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            list = (ArrayList<Invoice>) bundle.getSerializable("listValues");

            // An empty title falls back to "Search Results"; when the list has items, the title is
            // replaced below with "Search Results (n)" in any case.
            String title = bundle.getString("title").equals("") ? "Search Results" : bundle.getString("title");

            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ExpandableListView list_search_results = findViewById(R.id.list);


        // A missing bundle leaves list null, so the screen takes the empty branch.
        if (list != null && list.size() > 0) {
            findViewById(R.id.tv_empty_msg).setVisibility(View.GONE);
            list_search_results.setVisibility(View.VISIBLE);
            SearchListAdapter searchListAdapter = new SearchListAdapter(SearchListActivity.this, list);
            getSupportActionBar().setTitle("Search Results (" + list.size() + ")");
            list_search_results.setVisibility(View.VISIBLE);
            list_search_results.setAdapter(searchListAdapter);
        } else {
            findViewById(R.id.tv_empty_msg).setVisibility(View.VISIBLE);
            list_search_results.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen and returns to the one that launched it;
        // the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

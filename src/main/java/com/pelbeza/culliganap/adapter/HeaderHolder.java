/*
 * Looks up the summary views of one search result for the group rows of SearchListAdapter.
 */
package com.pelbeza.culliganap.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.culliganap.R;

/**
 * Caches the group-row views, the priority icon among them.
 */
class HeaderHolder {
    TextView tv_vendor_name, tv_invoice_no, tv_amount, tv_invoice_date,tv_current_queue,tv_urn;
    ImageView iv_priorityFlag;

    public HeaderHolder(View view) {
        tv_urn = view.findViewById(R.id.tv_urn);
        tv_vendor_name = view.findViewById(R.id.tv_vendor_name);
        tv_invoice_no = view.findViewById(R.id.tv_invoice_no);
        tv_amount = view.findViewById(R.id.tv_amount);
        tv_invoice_date = view.findViewById(R.id.tv_invoice_date);
        // The image view is found under the id tv_priorityFlag, and the adapter sets its drawable
        // or hides it according to the invoice's priorityCss.
        iv_priorityFlag = view.findViewById(R.id.tv_priorityFlag);
        tv_current_queue = view.findViewById(R.id.tv_current_queue);
    }
}

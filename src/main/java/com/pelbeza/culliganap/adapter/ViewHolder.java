/*
 * Finds each text and image view of a task row once, when the holder is created, so
 * TasksListAdapter's onBindViewHolder only has to write into these fields.
 */
package com.pelbeza.culliganap.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.culliganap.R;

/**
 * Row holder for the task list.
 */
class ViewHolder extends RecyclerView.ViewHolder {

    TextView tv_urn,tv_processed_date, tv_invoice_no, tv_vendor_name, tv_invoice_date, tv_amount, tv_invoice_status;
    ImageView iv_priorityFlag;

    public ViewHolder(View view) {
        super(view);
        tv_urn = view.findViewById(R.id.tv_urn);
        tv_processed_date = view.findViewById(R.id.tv_processed_date);
        tv_invoice_no = view.findViewById(R.id.tv_invoice_no);
        tv_vendor_name = view.findViewById(R.id.tv_vendor_name);
        tv_invoice_date = view.findViewById(R.id.tv_invoice_date);
        tv_amount = view.findViewById(R.id.tv_amount);
        tv_invoice_status = view.findViewById(R.id.tv_invoice_status);
        // The flag image is looked up by the id tv_priorityFlag; the bound layout must contain
        // every id used here, or the matching field stays null.
        iv_priorityFlag = view.findViewById(R.id.tv_priorityFlag);
    }
}

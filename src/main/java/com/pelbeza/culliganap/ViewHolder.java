/*
 * Holds the seven text views of one invoice row, looked up once when the row view is created so
 * that binding only has to set text.
 */
package com.pelbeza.culliganap;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class ViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Package-private so TasksListAdaptor.onBindViewHolder can write to them directly.
     */
    TextView tv_urn,tv_date_assigned,tv_vendor_name,tv_invoice_no, tv_amount, tv_invoice_date, tv_priorityCSS;


    public ViewHolder(@NonNull View itemView)
    {
        super(itemView);
        tv_urn=itemView.findViewById(R.id.tv_urn);
        tv_date_assigned=itemView.findViewById(R.id.tv_date_assigned);
        tv_vendor_name=itemView.findViewById(R.id.tv_vendor_name);
        tv_invoice_no=itemView.findViewById(R.id.tv_invoice_no);
        tv_amount=itemView.findViewById(R.id.tv_amount);
        tv_invoice_date=itemView.findViewById(R.id.tv_invoice_date);
        tv_priorityCSS=itemView.findViewById(R.id.tv_priorityCSS);

    }
}

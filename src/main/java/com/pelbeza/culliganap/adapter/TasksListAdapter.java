/*
 * Shows invoices as task rows in a RecyclerView and narrows them with a text filter. The full list
 * and the shown list start as the same object. The filter builds a new shown list on a worker
 * thread and swaps it in on the main thread. After that, binding, getItemCount and getItem all
 * read the shown list.
 */
package com.pelbeza.culliganap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.culliganap.Invoice;
import com.pelbeza.culliganap.R;

import java.util.ArrayList;

public class TasksListAdapter extends RecyclerView.Adapter<ViewHolder> implements Filterable {

    private ArrayList<Invoice> mArrayList;
    private ArrayList<Invoice> mFilteredList;
    private Context context;

    public TasksListAdapter(Context context, ArrayList<Invoice> arrayList) {
        mArrayList = arrayList;
        // Both fields hold the caller's list until the first filter runs, so at first positions
        // map straight to it.
        mFilteredList = arrayList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_tasks_simple, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_urn.setText(String.format("URN : %s",mFilteredList.get(position).getUrn()));
        holder.tv_processed_date.setText(mFilteredList.get(position).getAssignedDate());
        holder.tv_invoice_date.setText("Inv Date : " + mFilteredList.get(position).getInvoiceDate());
        holder.tv_vendor_name.setText(mFilteredList.get(position).getVendorName());
        holder.tv_invoice_no.setText(String.format("Inv# : %s",mFilteredList.get(position).getInvoiceNumber()));
        holder.tv_amount.setText(mFilteredList.get(position).getCurrency() + " : " + mFilteredList.get(position).getInvoiceAmount());
        holder.tv_invoice_status.setText(mFilteredList.get(position).getInvoiceStatus());

        // VISIBLE is restored before the checks because a recycled holder may have been hidden.
        // The first of 60, 70 or 80 found in priorityCss picks the icon, and if none is found the
        // flag is hidden.
        holder.iv_priorityFlag.setVisibility(View.VISIBLE);
        if(mFilteredList.get(position).getPriorityCss().contains("60")){
            holder.iv_priorityFlag.setImageResource(R.drawable.thumbnail_three);
        }else if(mFilteredList.get(position).getPriorityCss().contains("70")){
            holder.iv_priorityFlag.setImageResource(R.drawable.thumbnail_one);
        }else if(mFilteredList.get(position).getPriorityCss().contains("80")){
            holder.iv_priorityFlag.setImageResource(R.drawable.thumbnail_two);
        }else{
            holder.iv_priorityFlag.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Positions belong to the shown list, so after filtering they index the filtered results
     * rather than the original list.
     */
    public Invoice getItem(int position){
        return mFilteredList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Matching is case-insensitive because both the query and each field are
                // lowercased; an empty query restores the full list itself rather than a copy.
                String charString = charSequence.toString().toLowerCase();
                // performFiltering runs on a worker thread, so the result stays local until
                // publishResults assigns it on the main thread.
                ArrayList<Invoice> result;
                if (charString.isEmpty()) {
                    result = mArrayList;
                } else {

                    ArrayList<Invoice> filteredList = new ArrayList<>();

                    for (Invoice invoice : mArrayList) {
                        // A row matches if the query occurs in the invoice date, number, vendor
                        // name or amount. Commas are stripped from the amount only, so an amount
                        // of 1,250.00 matches the query 1250 but not 1,250.
                        if (invoice.getInvoiceDate().toLowerCase().contains(charString)
                                || invoice.getInvoiceNumber().toLowerCase().contains(charString)
                                || invoice.getVendorName().toLowerCase().contains(charString)
                                || invoice.getInvoiceAmount().replaceAll(",","").toLowerCase().contains(charString)) {
                            filteredList.add(invoice);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row, and getItem positions change with
                // it.
                mFilteredList = (ArrayList<Invoice>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}

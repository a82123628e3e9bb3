/*
 * Shows a list of invoices in a RecyclerView and narrows it by a search string. mArrayList is the
 * full set, and mFilteredList is what the adapter shows, counts and returns from getItem; both
 * start as the same list. The Filter builds a new list of matches and publishResults swaps it in
 * and redraws.
 */
package com.pelbeza.culliganap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TasksListAdaptor extends RecyclerView.Adapter<ViewHolder> implements Filterable {

    private ArrayList<Invoice> mArrayList;
    private ArrayList<Invoice> mFilteredList;


    public TasksListAdaptor(ArrayList<Invoice> arrayList) {
        this.mArrayList = arrayList;
        mFilteredList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_list_tasks, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Every row field comes from mFilteredList, so position i refers to the entry actually
        // shown, which may be filtered.
        viewHolder.tv_urn.setText(String.format("URN : %s", mFilteredList.get(i).getUrn()));
        viewHolder.tv_date_assigned.setText(mFilteredList.get(i).getAssignedDate());
        viewHolder.tv_vendor_name.setText(mFilteredList.get(i).getVendorName());
        viewHolder.tv_invoice_no.setText(String.format("Inv# : %s", mFilteredList.get(i).getInvoiceNumber()));
        // Example: currency "USD" and amount "120.00" show as "USD : 120.00".
        viewHolder.tv_amount.setText(mFilteredList.get(i).getCurrency() + " : " + mFilteredList.get(i).getInvoiceAmount());
        viewHolder.tv_invoice_date.setText(String.format("InvDate : %s", mFilteredList.get(i).getInvoiceDate()));
        // The priority value must hold at least one comma, and the part after the first comma is
        // shown: "p1,High" shows "High".
        viewHolder.tv_priorityCSS.setText(mFilteredList.get(i).getPriorityCss().split(",")[1]);
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Reads from the filtered list, so the position matches the row the user sees.
     */
    public Invoice getItem(int pos) {
        return mFilteredList.get(pos);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-casing both the query and the fields makes the match case-insensitive:
                // query "ABC" becomes "abc" and matches vendor "Abc Supplies".
                String charString = charSequence.toString().toLowerCase();
                // The result stays local here: only publishResults, on the main thread, swaps the
                // shown list.
                ArrayList<Invoice> result;
                // An empty query restores the full list object itself, not a copy.
                if (charString.isEmpty()) {
                    result = mArrayList;
                } else {
                    ArrayList<Invoice> filteredList = new ArrayList<>();
                    for (Invoice invoice : mArrayList) {
                        // A match in any one of URN, assigned date, invoice number, vendor name or
                        // amount keeps the invoice. Currency, invoice date and priority are not
                        // searched.
                        if (invoice.getUrn().toLowerCase().contains(charString) ||
                                invoice.getAssignedDate().toLowerCase().contains(charString) ||
                                invoice.getInvoiceNumber().toLowerCase().contains(charString) ||
                                invoice.getVendorName().toLowerCase().contains(charString) ||
                                invoice.getInvoiceAmount().toLowerCase().contains(charString)
                        ) {
                            filteredList.add(invoice);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The unchecked cast holds because both branches of performFiltering store an
                // ArrayList of Invoice in values.
                mFilteredList = (ArrayList<Invoice>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}

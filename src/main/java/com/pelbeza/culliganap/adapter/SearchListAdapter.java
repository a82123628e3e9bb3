/*
 * Backs an expandable search-result list in which each invoice is one group with exactly one
 * child. The group row shows the invoice summary and a priority icon. The child row shows the
 * remaining details plus two icons tagged with the invoice's URN. This adapter is their click
 * listener and opens the document viewer or the audit trail for that URN. Group and child both
 * read the same list entry, so the list order decides what each position shows.
 */
package com.pelbeza.culliganap.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.pelbeza.culliganap.Invoice;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.activity.AuditTrail;
import com.pelbeza.culliganap.activity.DocViewerActivity;

import java.util.ArrayList;

public class SearchListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<Invoice> list;

    /**
     * The caller's list is kept by reference rather than copied, so changes to it show up once the
     * list view is told to refresh.
     */
    public SearchListAdapter(Context context, ArrayList list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public Invoice getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The child is the group's own invoice, and childPosition is ignored because every group has a
     * single child.
     */
    @Override
    public Invoice getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is one detail row per invoice, and getChild and getChildView read it from the
        // group's own entry.
        return 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled row is reused as is, but a fresh HeaderHolder is built each time, so every
        // field is rewritten below to replace the previous invoice's values.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.row_search_header, null);
        }

        HeaderHolder holder = new HeaderHolder(view);

        holder.tv_urn.setText(String.format("URN : %s",list.get(groupPosition).getUrn()));
        holder.tv_vendor_name.setText(list.get(groupPosition).getVendorName() + " (" +list.get(groupPosition).getVendorCode()+ ")");
        holder.tv_invoice_no.setText(String.format("Invoice No : %s",list.get(groupPosition).getInvoiceNumber()));
        holder.tv_amount.setText( list.get(groupPosition).getCurrency() + " : " + list.get(groupPosition).getInvoiceAmount());
        holder.tv_invoice_date.setText(String.format("Invoice Date : %s",list.get(groupPosition).getInvoiceDate()));
        holder.tv_current_queue.setText(String.format("Current Status : %s",list.get(groupPosition).getInvoiceStatus()));

        // A null priorityCss throws inside contains; the catch then hides the icon.
        try {

            holder.iv_priorityFlag.setVisibility(View.VISIBLE);
            // The checks run in order, so a priorityCss holding both 60 and 80 gets the 60 icon,
            // and any value without 60, 70 or 80 hides the flag. VISIBLE is set first because a
            // recycled row may have been hidden.
            if (list.get(groupPosition).getPriorityCss().contains("60")) {
                holder.iv_priorityFlag.setImageResource(R.drawable.thumbnail_three);
            } else if (list.get(groupPosition).getPriorityCss().contains("70")) {
                holder.iv_priorityFlag.setImageResource(R.drawable.thumbnail_one);
            } else if (list.get(groupPosition).getPriorityCss().contains("80")) {
                holder.iv_priorityFlag.setImageResource(R.drawable.thumbnail_two);
            }else{
                holder.iv_priorityFlag.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.iv_priorityFlag.setVisibility(View.INVISIBLE);
        }

        // The background follows the expanded state, with a different arc drawable for an open
        // group than for a closed one. Setting it on every call keeps a recycled row from showing
        // a stale shape.
        if (isExpanded) view.findViewById(R.id.group).setBackground(context.getResources().getDrawable(R.drawable.expand_top_arc));
        else view.findViewById(R.id.group).setBackground(context.getResources().getDrawable(R.drawable.white_arc));

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.row_search_child, null);
        }

        Invoice current_obj = list.get(groupPosition);
        ChildHolder holder = new ChildHolder(view);
        holder.tv_doc_type.setText(String.format("Doc Type : %s",current_obj.getDocumentType()));
        holder.tv_company_name.setText(String.format("Company Name : %s",current_obj.getCompanyName()));
        holder.tv_vendor_code.setText(String.format("Vendor Code : %s",current_obj.getVendorCode()));
        holder.tv_po_number.setText(String.format("PO Number : %s",current_obj.getPoNumber()));
        holder.tv_erp_number.setText(String.format("ERP ID Number : %s",current_obj.getERPID()));
        holder.tv_business_unit.setText(String.format("Last Approver : %s",current_obj.getLastApprover()));
        holder.tv_current_status.setText(String.format("Current Queue : %s",current_obj.getQueueName()));
        holder.tv_allotted_user.setText(String.format("Assigned to : %s",current_obj.getAssignedTo()));
        holder.tv_date_assigned.setText(String.format("Assigned Date : %s",current_obj.getAssignedDate()));
        holder.tv_location.setText(String.format("Location : %s",current_obj.getLocation()));
        holder.tv_opco_company.setText(String.format("Company/Entity : %s",current_obj.getSearchOpcoCompany()));
        // Both icons share this adapter as listener and carry the URN in their tag, which onClick
        // reads back. Tagging again on every bind keeps a recycled row pointing at its current
        // invoice.
        holder.iv_doc_viewer.setOnClickListener(this);
        holder.iv_addit.setOnClickListener(this);
        holder.iv_doc_viewer.setTag(current_obj.getUrn());
        holder.iv_addit.setTag(current_obj.getUrn());

        return view;
    }

    @Override
    public void onClick(View view) {
        // The icon's id picks the screen, and both screens receive the URN under the extra key
        // "urn"; a click from any other view does nothing.
        if(view.getId() == R.id.iv_doc_viewer){
            String urn = view.getTag().toString();
            Log.d("url",urn);
            Intent i = new Intent(context, DocViewerActivity.class);
            i.putExtra("urn",urn);
            context.startActivity(i);
        }else if(view.getId() == R.id.iv_addit){
            String urn = view.getTag().toString();
            Log.d("urn",urn);
            Intent i = new Intent(context, AuditTrail.class);
            i.putExtra("urn",urn);
            context.startActivity(i);
        }
    }
}

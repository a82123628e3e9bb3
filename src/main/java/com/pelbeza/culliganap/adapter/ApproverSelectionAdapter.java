/*
 * Shows a list of approvers as selectable rows in a RecyclerView, in either single- or
 * multi-selection mode. Each Approver passed to the constructor is wrapped in an unselected
 * SubApprover. SelectableViewHolder flips that flag on a tap and calls back into this adapter. In
 * single mode the adapter then clears every other selection before passing the item on to the
 * outer listener, and getSelectedItems later collects the flagged items.
 */
package com.pelbeza.culliganap.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.model.Approver;
import com.pelbeza.culliganap.model.SubApprover;

import java.util.ArrayList;
import java.util.List;

public class ApproverSelectionAdapter extends RecyclerView.Adapter<SelectableViewHolder> implements SelectableViewHolder.OnItemSelectedListener {

    /**
     * These wrappers are built once in the constructor and carry the selection state, so the state
     * survives view recycling and is reapplied in onBindViewHolder.
     */
    private final List<SubApprover> mValues;
    SelectableViewHolder.OnItemSelectedListener listener;
    private boolean isMultiSelectionEnabled = false;
    Activity activity;

    public ApproverSelectionAdapter(Activity activity, SelectableViewHolder.OnItemSelectedListener listener, List<Approver> approverList, boolean isMultiSelectionEnabled) {
        this.activity = activity;
        this.listener = listener;
        this.isMultiSelectionEnabled = isMultiSelectionEnabled;
        mValues = new ArrayList<>();
        for (Approver approver : approverList) {
            mValues.add(new SubApprover(approver, false));
        }
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_approver_list_item, parent, false);
        return new SelectableViewHolder(activity, view, this);
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {

        SubApprover subApprover = mValues.get(position);
        String approverName = subApprover.approverName;
        holder.mItem = subApprover;
        // setChecked writes through mItem, so mItem must be assigned first; the stored flag is
        // reapplied to the recycled radio button.
        holder.setChecked(holder.mItem.isSelected());
        holder.approverName.setText(approverName);
        holder.approverID.setText(subApprover.employeeId);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public List<Approver> getSelectedItems() {
        List<Approver> selectedItems = new ArrayList<>();
        for (SubApprover item : mValues) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, and SelectableViewHolder reads it to decide whether a tap
        // on a selected row unselects it.
        return isMultiSelectionEnabled ? SelectableViewHolder.MULTI_SELECTION : SelectableViewHolder.SINGLE_SELECTION;
    }

    @Override
    public void onItemSelected(SubApprover selectedItem) {
        // Example in single mode: A is selected and the user taps B. The holder has already marked
        // B, so this loop clears A and keeps B set, and notifyDataSetChanged redraws A's radio
        // button unchecked.
        if (!isMultiSelectionEnabled) {
            for (SubApprover item : mValues) {
                if (!item.equals(selectedItem) && item.isSelected()) {
                    item.setSelected(false);
                } else if (item.equals(selectedItem) && selectedItem.isSelected()) {
                    item.setSelected(true);
                }
            }
            notifyDataSetChanged();
        }
        // The outer listener is called in both modes, after the single-mode cleanup.
        listener.onItemSelected(selectedItem);
    }
}

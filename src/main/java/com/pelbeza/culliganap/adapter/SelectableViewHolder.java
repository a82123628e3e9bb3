/*
 * Holds one approver row with a radio button and turns a tap anywhere on the row into a selection
 * change. The tap updates the bound SubApprover and the radio button together, then reports the
 * item to the adapter, which applies the single-selection rule.
 */
package com.pelbeza.culliganap.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.model.SubApprover;

public class SelectableViewHolder extends RecyclerView.ViewHolder {

    public static final int SINGLE_SELECTION = 1;
    public static final int MULTI_SELECTION = 2;

    public interface OnItemSelectedListener {
        void onItemSelected(SubApprover selectedItem);
    }
    SubApprover mItem;
    TextView approverName,approverID;
    RadioButton radioButton;
    OnItemSelectedListener itemSelectedListener;
    RelativeLayout mainLayout;
    Activity activity;

    public SelectableViewHolder(Activity activity,View itemView, OnItemSelectedListener itemSelectedListener) {
        super(itemView);
        this.itemSelectedListener = itemSelectedListener;
        this.activity = activity;
        approverName = itemView.findViewById(R.id.approverName);
        approverID = itemView.findViewById(R.id.approverID);
        radioButton = itemView.findViewById(R.id.checkbox);
        mainLayout = itemView.findViewById(R.id.mainLayout);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a selected row in multi-selection mode is unselected by a tap; in single
                // mode a tap on the selected row keeps it selected.
                if (mItem.isSelected() && getItemViewType() == MULTI_SELECTION) {
                    setChecked(false);
                } else setChecked(true);
                itemSelectedListener.onItemSelected(mItem);
            }
        });
    }

    /**
     * Writes the model flag and the radio button together so they stay in step; mItem must be
     * bound first.
     */
    public void setChecked(boolean isChecked) {
        mItem.setSelected(isChecked);
        radioButton.setChecked(isChecked);
    }
}

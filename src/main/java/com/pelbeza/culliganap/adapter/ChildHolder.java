/*
 * Looks up and keeps the text and image views of an expanded search-result row, so
 * SearchListAdapter can fill in one invoice's details and attach click handlers to the two icons.
 */
package com.pelbeza.culliganap.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.culliganap.R;

class ChildHolder {

    TextView tv_doc_type, tv_company_name, tv_vendor_code, tv_opco_company,tv_po_number,
            tv_erp_number, tv_current_status, tv_allotted_user, tv_date_assigned,tv_location,tv_business_unit;
    ImageView iv_doc_viewer,iv_addit;

    /**
     * SearchListAdapter builds a new holder on every getChildView call, so these lookups run on
     * each bind; it writes the last approver into tv_business_unit.
     */
    public ChildHolder(View view) {
        tv_doc_type = view.findViewById(R.id.tv_doc_type);
        tv_company_name = view.findViewById(R.id.tv_company_name);
        tv_vendor_code = view.findViewById(R.id.tv_vendor_code);
        tv_opco_company = view.findViewById(R.id.tv_opco_company);
        tv_po_number = view.findViewById(R.id.tv_po_number);
        tv_erp_number = view.findViewById(R.id.tv_erp_number);
        tv_business_unit = view.findViewById(R.id.tv_business_unit);
        tv_current_status = view.findViewById(R.id.tv_current_status);
        tv_allotted_user = view.findViewById(R.id.tv_allotted_user);
        tv_date_assigned = view.findViewById(R.id.tv_date_assigned);
        tv_location = view.findViewById(R.id.tv_location);
        iv_doc_viewer = view.findViewById(R.id.iv_doc_viewer);
        iv_addit = view.findViewById(R.id.iv_addit);
    }
}

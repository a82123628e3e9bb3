/*
 * The tab's two text rows share one click handler, which tells them apart by view id. One row
 * opens AboutActivity, and the other hands logout to SessionManager.
 */
package com.pelbeza.culliganap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.SessionManager;

/**
 * The More tab: About opens the app's version screen, Logout ends the session.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        view.findViewById(R.id.tv_about).setOnClickListener(this);
        view.findViewById(R.id.tv_logout).setOnClickListener(this);
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_about) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (view.getId() == R.id.tv_logout) {
            // A new SessionManager is built on each click from the host activity, so the fragment
            // holds no session state.
            new SessionManager(getActivity()).logoutUser();
        }
    }
}

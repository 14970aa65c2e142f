/*
 * Fills the about layout's version line from the package manager and sets the action bar title to
 * "About" each time the fragment resumes. The host activity must implement IControlCallback;
 * onAttach checks this and keeps the reference that onResume later uses. newInstance puts its two
 * strings into the arguments bundle under the two param keys.
 */
package com.telbevex.sensornode.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevex.sensornode.R;

/**
 * Shows the app's name and version.
 */
public class AboutFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private IControlCallback mControlCallback;

    public AboutFragment() {
        // Required empty public constructor
    }

    public static AboutFragment newInstance(String param1, String param2) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here, at attach, takes the place of a NullPointerException that onResume would
        // otherwise hit on the unset callback.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        TextView version = v.findViewById(R.id.about_version);
        // Flags 0 asks only for basic package info; if the app's own package cannot be found, the
        // version line is left empty instead of crashing.
        try {
            version.setText(getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mControlCallback.setActionbarTitle("About");
    }
}

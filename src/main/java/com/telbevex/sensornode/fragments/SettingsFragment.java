/*
 * Builds the settings screen from the pref_settings XML and sets the action bar title to
 * "Settings" whenever the fragment resumes. The host must implement IControlCallback, which
 * onAttach checks before onResume uses it. newInstance stores its two strings in the arguments
 * bundle.
 */
package com.telbevex.sensornode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.telbevex.sensornode.R;

/**
 * Shows the settings screen. The preferences are kept in the default shared preferences under the
 * keys in C, where SensorDataGraphFragment reads them.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * GraphSettingsTest looks this fragment up by this same string.
     */
    public static final String FRAGMENT_TAG = "Settings Fragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private IControlCallback mControlCallback;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IControlCallback) {
            // An unchecked host would leave the callback null, and onResume would fail later on
            // it.
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // With a null rootKey the whole screen from the XML is used; a key selects the nested
        // screen that carries that key.
        setPreferencesFromResource(R.xml.pref_settings, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        mControlCallback.setActionbarTitle("Settings");
    }
}

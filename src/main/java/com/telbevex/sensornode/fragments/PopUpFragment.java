/*
 * Shows a dialog for editing one sensor node, identified by the name, address and RGB mode index
 * passed to newInstance and read back in onCreate. The attaching context must implement
 * IControlCallback, and every action is forwarded to it with the stored address. onCreateView
 * shows the current name and builds two spinners from the same string array, preselecting the
 * current mode in the material spinner. The update view sends a rename when text was entered and a
 * mode change when the chosen index differs, then requests node info, restarts the scan and
 * dismisses. The ping view only sends a ping.
 */
package com.telbevex.sensornode.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.sensornode.R;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

public class PopUpFragment extends DialogFragment implements View.OnClickListener{

    public static final String FRAGMENT_TAG = "Popup Dialog Fragment";

    private static final String TAG = PopUpFragment.class.getSimpleName();

    /**
     * Bundle keys that newInstance and onCreate must share; changing one side alone makes onCreate
     * read null or 0.
     */
    private static final String ARG_PARAM_DEV_NAME = "param1";
    private static final String ARG_PARAM_DEV_ADDRESS = "param2";
    private static final String ARG_PARAM_RGB_MODE = "param_rgbMode";

    private String mdevName;
    private String mdevAddress;
    /**
     * Index into the sensornode_rgb_mode array; it is 0 when the argument is missing, and onClick
     * compares the chosen index against it.
     */
    private int mRgbMode;
    private Spinner mSpinner;

    /**
     * Set in onAttach before any view exists, so the click and cancel handlers can use it without
     * a null check.
     */
    IControlCallback mControlCallback;

    private EditText mEditText;
    private TextView mNodeName;
    private ImageView mPingImage;
    private TextView mtvUpdate;

    private  MaterialBetterSpinner mDesignSpinner;
    /**
     * Used both to fill the material spinner and, in onClick, to turn the chosen text back into an
     * index.
     */
    ArrayAdapter<String> arrayAdapter;
    String[] rgbModeList;

    public PopUpFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in the arguments Bundle, so they come back when the system recreates the
     * fragment through the empty constructor.
     */
    public static PopUpFragment newInstance(String devName,
                                            String devAddress,
                                            int rgbMode) {
        PopUpFragment fragment = new PopUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_DEV_NAME, devName);
        args.putString(ARG_PARAM_DEV_ADDRESS,devAddress);
        args.putInt(ARG_PARAM_RGB_MODE,rgbMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mdevName = getArguments().getString(ARG_PARAM_DEV_NAME);
            mdevAddress = getArguments().getString(ARG_PARAM_DEV_ADDRESS);
            mRgbMode = getArguments().getInt(ARG_PARAM_RGB_MODE,0);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a missing callback fail at attach time instead of at the first
        // click.
        if (context instanceof  IControlCallback){
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_edit_node_popup, container);
        // The dialog already exists when onCreateView runs for a shown DialogFragment, so its
        // window and title can be set here.
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.sensor_node_content_bg));
        getDialog().setTitle(mdevName);

        mEditText = v.findViewById(R.id.node_popup_rename);
        mNodeName = v.findViewById(R.id.node_popup_curname);
        mSpinner = v.findViewById(R.id.node_popup_rgbmode);
        mPingImage = v.findViewById(R.id.node_popup_ping);
        mtvUpdate = v.findViewById(R.id.node_popup_update);

        mNodeName.setText(mdevName);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getContext(),R.array.sensornode_rgb_mode, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mPingImage.setOnClickListener(this);
        mtvUpdate.setOnClickListener(this);
        // Reads the same array as the first spinner so positions line up with mRgbMode; for
        // example, mode 2 selects the third entry.
        rgbModeList = getActivity().getResources().getStringArray(R.array.sensornode_rgb_mode);
        arrayAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_dropdown_item_1line,rgbModeList);
        mDesignSpinner = v.findViewById(R.id.android_material_design_spinner);
        // mRgbMode must be a valid index into the array, because getItem is called with it
        // directly.
        mDesignSpinner.setText(arrayAdapter.getItem(mRgbMode));
        mDesignSpinner.setAdapter(arrayAdapter);

        return v;
    }

    /** Back or a tap outside closes the dialog; discovery, stopped while it was open, resumes. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mControlCallback.bleScan(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.node_popup_update){
            String newName = mEditText.getText().toString();
            // Empty input skips the rename; toString never returns null here, so only the empty
            // check decides.
            if (newName != null && !newName.equals("")) mControlCallback.renameSensorNode(mdevAddress,newName);
            String rgbMode = mDesignSpinner.getText().toString();
            // getPosition finds the index of the matching entry; for example, choosing the second
            // entry while mRgbMode is 0 gives 1, so setRGBLed is sent with 1.
            int position = arrayAdapter.getPosition(rgbMode);
            if(position != mRgbMode) mControlCallback.setRGBLed(mdevAddress,position);
            // Node info is requested after every update press, whether or not anything was sent.
            mControlCallback.readSNInfo(mdevAddress);
            // dismiss does not trigger onCancel, so scanning has to be resumed here as well.
            mControlCallback.bleScan(true);
            dismiss();
        }
        else if (v.getId() == R.id.node_popup_ping){
            // Pinging leaves the dialog open, so it can be pressed several times.
            mControlCallback.pingSensorNode(mdevAddress);
        }
    }
}

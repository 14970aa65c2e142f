/*
 * Lists nearby sensor nodes and drives discovery and connection through the IControlCallback that
 * the attaching context must implement. onActivityCreated checks for a Bluetooth adapter, asks for
 * Bluetooth and coarse location permissions, and asks for Bluetooth to be turned on. onResume
 * registers a broadcast receiver and starts scanning once all three permissions are held. onPause
 * unregisters it, stops scanning and disconnects every node unless a node was opened. The receiver
 * turns broadcasts keyed by device address into adapter updates: add, which also connects, remove,
 * connection state, RSSI, battery, name and RGB mode.
 */
package com.telbevex.sensornode.fragments;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.telbevex.sensornode.R;

public class SearchNodesFragment extends Fragment {
    public static final String FRAGMENT_TAG = "Search Fragment";

    private static final String TAG = SearchNodesFragment.class.getSimpleName();

    /**
     * Both codes are 1, but they go to different callbacks, onActivityResult and
     * onRequestPermissionsResult, so they do not clash.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int PERMISSION_REQUEST_BLUETOOTH = 1;

    private BluetoothAdapter bleAdapter;

    //Scan Period
    private static final long SCAN_PERIOD = 30000; //30 Seconds
    private Handler handler;

    /**
     * Cleared whenever the view is created and set by a row click; onPause reads it to decide
     * whether to disconnect all nodes.
     */
    private boolean bShowGraphFragment;

    @BindView(R.id.search_nodes_listview)
    ListView listView;

    /**
     * Created in onCreateView; the receiver and the click handler both call it, so they assume the
     * view exists.
     */
    SensorNodesListAdapter snListAdapter;

    private IControlCallback mControlCallback;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public SearchNodesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchNodesFragment.
     */
    public static SearchNodesFragment newInstance(String param1, String param2) {
        SearchNodesFragment fragment = new SearchNodesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IControlCallback){
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_search_nodes, container, false);

        ButterKnife.bind(this,v);

        // Built after binding, so listView is set, and given the callback so it can act on nodes
        // through the same host.
        snListAdapter = new SensorNodesListAdapter(getActivity().getApplicationContext(), mControlCallback);

        listView.setAdapter(snListAdapter);
        // Reset every time the view is rebuilt, for example on returning from the sensor data
        // screen, so the next pause disconnects again unless another node is opened.
        bShowGraphFragment = false;

        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);

        // A null adapter means the device has no Bluetooth; no permission or enable request is
        // made, and resumeScanning then never scans.
        bleAdapter = bluetoothManager.getAdapter();


        if (bleAdapter == null) {
            Toast.makeText(getActivity(), "Bluetooth LE not supported", Toast.LENGTH_SHORT).show();
        } else {
            // Missing any one of the three permissions requests all three together with
            // PERMISSION_REQUEST_BLUETOOTH.
            if ( ContextCompat.checkSelfPermission( getActivity() , Manifest.permission.BLUETOOTH ) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission( getActivity() , Manifest.permission.BLUETOOTH_ADMIN ) !=
                            PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission( getActivity() , Manifest.permission.ACCESS_COARSE_LOCATION ) !=
                            PackageManager.PERMISSION_GRANTED){

                Log.i(TAG, "request permission from onActivityCreated");
                // The rationale is shown when the system reports an earlier denial; the request is
                // then sent only after OK is pressed.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.ble_coarse_location_rationale_title)
                            .setMessage(R.string.ble_coarse_location_rationale_text)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestPermissions(new String[] {
                                            Manifest.permission.BLUETOOTH,
                                            Manifest.permission.BLUETOOTH_ADMIN,
                                            Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSION_REQUEST_BLUETOOTH );
                                }
                            })
                            .show();
                } else requestPermissions(new String[] {
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSION_REQUEST_BLUETOOTH );
            }

            // This runs right after the permission request, without waiting for its result.
            if (!bleAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only gets broadcasts while the
        // fragment is resumed.
        getContext().unregisterReceiver(gattUpdateReceiver);
        scanLeService(false);

        //Disconnect from all the sensor Nodes
        if(bShowGraphFragment == false){
            Log.i(TAG,"Disconnect all nodes, navigating to non graph fragment");
            mControlCallback.disconnectAllNodes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // One action per branch of gattUpdateReceiver; an action added there also has to be added
        // here.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbevex.sensornode.ACTION_INFO_BATTERY_NODENAME");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_DATA_RSSI");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_ADD_DEVICE");
        intentFilter.addAction("com.telbevex.sensornode.ACTION_REMOVE_DEVICE");

        // From API 33 on, the receiver is registered as not exported, so other apps cannot send it
        // these broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(gattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(gattUpdateReceiver, intentFilter);
        }

        Log.i(TAG,"Registered Broadcast Receiver");

        // Without all three permissions, scanning starts later from onRequestPermissionsResult
        // once the user grants them.
        if ( ContextCompat.checkSelfPermission( getActivity() , Manifest.permission.BLUETOOTH ) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission( getActivity() , Manifest.permission.BLUETOOTH_ADMIN ) ==
                        PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission( getActivity() , Manifest.permission.ACCESS_COARSE_LOCATION ) ==
                        PackageManager.PERMISSION_GRANTED){
            resumeScanning();
        }

        mControlCallback.setActionbarTitle("Select Node");
    }

    private void resumeScanning() {
        // Scanning needs an adapter that is switched on; otherwise nothing happens until a later
        // resume.
        if (!(bleAdapter  == null) && bleAdapter.isEnabled()) {
            Log.i(TAG, "scan for BLE devices");
            scanLeService(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == PERMISSION_REQUEST_BLUETOOTH){
            boolean bReqAccepted = true;
            for(int i=0;i<grantResults.length;i++){

                // One toast is shown per denied permission. With an empty grantResults the loop
                // does not run and resumeScanning is still called.
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    bReqAccepted = false;
                    Toast.makeText(getActivity(), "Please allow access to bluetooth", Toast.LENGTH_LONG).show();
                }
            }

            if(bReqAccepted){
                resumeScanning();
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    boolean scanning = false;

    /**
     * true starts discovery and false stops it, both through the host callback.
     */
    private void scanLeService(boolean enable){

        mControlCallback.bleScan(enable);
    }

    private BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();
            // Every action carries the device address, and each branch updates the adapter entry
            // for that address.
            final String address = extras.getString("com.telbevex.sensornode.EXTRA_DEVICE_ADDRESS");
            Log.d(TAG, "onReceive: gattUpdateReceiver" + action);

            if ("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // A node counts as connected only once its services are discovered; the info read
                // started here comes back as the battery and name broadcast.
                snListAdapter.setConnected(address, true);
                getActivity().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Log.d( TAG, "cmd readSNInfo ");
                        // Posted to the activity's UI thread, so the read starts from the main
                        // thread.
                        mControlCallback.readSNInfo(address);
                    }
                });
            } else if ("com.telbevex.sensornode.ACTION_INFO_BATTERY_NODENAME".equals(action)) {
                // EXTRA_DATA holds the battery level here and the RSSI in the RSSI branch.
                final int batteryLvl = extras.getInt("com.telbevex.sensornode.EXTRA_DATA");
                final String devName = extras.getString("com.telbevex.sensornode.EXTRA_DEVICE_NAME");
                final int rgbMode = extras.getInt("com.telbevex.sensornode.EXTRA_DATA_RGB_MODE");
                snListAdapter.setBattery( address, batteryLvl );
                snListAdapter.setName( address, devName );
                snListAdapter.setrgbMode( address, rgbMode );

            } else if ("com.telbevex.sensornode.ACTION_DATA_RSSI".equals( action)) {
                final int rssiLvl = extras.getInt("com.telbevex.sensornode.EXTRA_DATA");
                snListAdapter.setRssi( address, rssiLvl  );
            } else if ("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED".equals( action)) {
                snListAdapter.setConnected( address, false );
            } else if ("com.telbevex.sensornode.ACTION_ADD_DEVICE".equals(action)) {
                final String name = extras.getString("com.telbevex.sensornode.EXTRA_DEVICE_NAME");
                final int rssiLvl = extras.getInt("com.telbevex.sensornode.EXTRA_DEVICE_RSSI");
                // Each device that is reported as added is connected straight away, and its later
                // services-discovered broadcast marks it connected.
                snListAdapter.addDevice(address, name, rssiLvl);
                mControlCallback.connectSensorNode(address);
                Log.i(TAG, "Connect Sensor Node");
            } else if ("com.telbevex.sensornode.ACTION_REMOVE_DEVICE".equals(action)) {
                snListAdapter.removeDevice(address);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }



    //Shows the sensor data of the clicked node.

    @OnItemClick(R.id.search_nodes_listview)
    protected void click( int position ){
        // getDevice can return null, for example when there is no entry at that position; the
        // click then does nothing.
        SensorNodesListAdapter.SensorNodeListDevice device = snListAdapter.getDevice( position );
        if(device != null){
            if (scanning){
                scanLeService(false);
            }
                mControlCallback.showSensorData(device.address, device.name);
                // Keeps onPause from disconnecting the nodes while their sensor data is shown.
                bShowGraphFragment = true;
        }
    }
}

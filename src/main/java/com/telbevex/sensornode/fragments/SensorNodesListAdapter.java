/*
 * Lists discovered sensor nodes, one row per address, in the order they were added. It keeps a
 * list of device objects plus per-address maps for name, ready state, battery percent and signal
 * strength. Setters update the maps and, except setName and setrgbMode, request a redraw. getView
 * reads name, battery, rssi and ready from the maps, and rgbMode and the popup name from the
 * device object. Taps on a row go back through IControlCallback, either to ping the node or to
 * open an edit popup with its name, address and rgb mode.
 */
package com.telbevex.sensornode.fragments;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevex.sensornode.R;
import com.telbevex.sensornode.utils.MediaHelper;
import com.telbevex.sensornode.utils.UnitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SensorNodesListAdapter extends BaseAdapter {

    /**
     * Used for the duplicate check in addDevice and as the row count in getCount.
     */
    private Set<String> deviceAddresses = new HashSet<>();
    /**
     * Row order is insertion order; position i in getView and getItem indexes this list.
     */
    private ArrayList<SensorNodeListDevice> mLeDevices = new ArrayList<SensorNodeListDevice>();
    private Map<String, String> devNameMap = new HashMap<>();
    /**
     * addDevice seeds false for each new address, so the unboxing in getView always finds a value
     * for listed devices.
     */
    private Map<String, Boolean> readyMap = new HashMap<>();
    /**
     * Has no entry until setBattery runs for an address; until then getView greys out the battery
     * icon.
     */
    private Map<String, Integer> batteryMap = new HashMap<>();
    private Map<String, Integer> rssiMap = new HashMap<>();

    private Context myContext;
    IControlCallback controlCallback;

    public SensorNodesListAdapter(Context ctx, IControlCallback mControlCallback) {
        super();
        myContext = ctx;
        controlCallback = mControlCallback;
    }

    /**
     * Returns true only for a new address. A repeated address returns false and keeps its first
     * name and rssi; e.g. adding an address with rssi -60 and then again with -50 leaves -60
     * stored.
     */
    public boolean addDevice(String deviceAddress, String name, int rssi) {
        boolean ret = false;
        if (!deviceAddresses.contains(deviceAddress)) {
            mLeDevices.add(new SensorNodeListDevice(deviceAddress, name, rssi));
            deviceAddresses.add(deviceAddress);
            devNameMap.put(deviceAddress, name);
            rssiMap.put(deviceAddress, rssi);
            readyMap.put(deviceAddress, false);
            notifyDataSetChanged();
            ret = true;
        }
        return ret;
    }

    public void removeDevice(String deviceAddress) {
        // The loop breaks right after remove, so the for-each never advances over the modified
        // list.
        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(deviceAddress)) {
                mLeDevices.remove(device);
                break;
            }
        }
        // Removing from the set keeps getCount equal to the list size; devNameMap keeps its entry.
        deviceAddresses.remove(deviceAddress);
        readyMap.remove(deviceAddress);
        batteryMap.remove(deviceAddress);
        rssiMap.remove(deviceAddress);
        notifyDataSetChanged();
    }

    public boolean containsDeviceAddress(String deviceAddress) {
        return deviceAddresses.contains(deviceAddress);
    }

    /**
     * Writes the same map as setReady, so either call decides whether the row shows the ping icon
     * or the progress bar.
     */
    public void setConnected(String deviceAddress, boolean on) {
        readyMap.put(deviceAddress, on);
        notifyDataSetChanged();
    }

    /**
     * Stores the value even for an address not in the list; addDevice does not overwrite battery,
     * so such a value shows once that address is added.
     */
    public void setBattery(String deviceAddress, int percent) {
        batteryMap.put(deviceAddress, percent);
        notifyDataSetChanged();
    }

    /**
     * Ignores unknown addresses, so signal updates for nodes not listed add no map entries.
     */
    public void setRssi(String deviceAddress, int rssi) {
        if (deviceAddresses.contains(deviceAddress)) {
            rssiMap.put(deviceAddress, rssi);
            notifyDataSetChanged();
        }
    }

    /**
     * Updates both the map shown in the row and device.name, which the edit popup receives; no
     * redraw is requested, so the row text changes on the next refresh.
     */
    public void setName(String deviceAddress, String deviceName) {
        devNameMap.put(deviceAddress, deviceName);
        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(deviceAddress)) {
                device.name = deviceName;
                break;
            }
        }
    }

    /**
     * No redraw is needed for the row itself, because rgbMode is read only when the edit popup
     * opens.
     */
    public void setrgbMode(String deviceAddress, int mode) {
        for (SensorNodeListDevice device : mLeDevices) {
            if (device.address.equals(deviceAddress)) {
                device.rgbMode = mode;
                break;
            }
        }
    }

    public void setReady(String deviceAddress, boolean ready) {
        readyMap.put(deviceAddress, ready);
        notifyDataSetChanged();
    }

    public SensorNodeListDevice getDevice(int position) {
        // Returns null only when the list is empty; otherwise position must be within range.
        return (mLeDevices.size() > 0 ? mLeDevices.get(position) : null);
    }

    /**
     * Only the set and the list are emptied; the status maps keep their entries, and an address
     * added again gets its name, rssi and ready state overwritten while its battery value stays.
     */
    public void clear() {
        deviceAddresses.clear();
        mLeDevices.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Equals mLeDevices.size() because addDevice, removeDevice and clear change the set and
        // the list together.
        return deviceAddresses.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Battery starts at -1 and ready at false, but getView reads those values from the maps; only
     * address, name and rgbMode of this object are read here.
     */
    public class SensorNodeListDevice {
        String address;
        String name;
        int battery;
        int rssi;
        boolean ready;
        int rgbMode;

        public SensorNodeListDevice(String address, String name, int rssi) {
            this.address = address;
            this.name = name;
            this.rssi = rssi;
            this.battery = -1;
            this.ready = false;
            this.rgbMode = 0;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SensorNodeListDevice device = mLeDevices.get(i);
        final String deviceAddress = device.address;
        final String deviceName = devNameMap.get(device.address);

        final ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_search_nodes_list_item, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.deviceName = view.findViewById(R.id.selectnode_name);
            viewHolder.address = view.findViewById(R.id.selectnode_address);
            viewHolder.pingImage = view.findViewById(R.id.selectnode_ping);
            viewHolder.rssiImage = view.findViewById(R.id.select_node_rssi);
            viewHolder.batteryImage = view.findViewById(R.id.select_node_battery);
            viewHolder.editImage = view.findViewById(R.id.select_node_edit);
            viewHolder.editImageLayout = view.findViewById(R.id.select_node_edit_layout);
            viewHolder.progress = view.findViewById(R.id.selectnode_progress);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Listeners are rebound on every call so recycled rows act on the device they show
        viewHolder.pingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlCallback.pingSensorNode(deviceAddress);
            }
        });

        viewHolder.editImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlCallback.showPopUp(device.name, deviceAddress, device.rgbMode);
            }
        });

        // A null or empty name falls back to the unknown_device string.
        if (deviceName != null && deviceName.length() > 0) {
            viewHolder.deviceName.setVisibility(View.VISIBLE);
            viewHolder.deviceName.setText(deviceName);
        } else {
            viewHolder.deviceName.setText(R.string.unknown_device);
        }

        // The percent is mapped to a level through UnitHelper and then to an image;
        // clearColorFilter undoes the grey filter a recycled row may still carry.
        if(batteryMap.containsKey(deviceAddress)) {
            viewHolder.batteryImage.clearColorFilter();
            viewHolder.batteryImage.setImageResource(MediaHelper.getBatteryImageResource(UnitHelper.getBatteryEnum(batteryMap.get(deviceAddress))));
        } else {
            viewHolder.batteryImage.setColorFilter(ContextCompat.getColor(viewGroup.getContext(), R.color.AmsGrayDisabled));
        }

        // addDevice always stores rssi, so listed devices normally show a signal icon mapped from
        // the value the same way as battery.
        if(rssiMap.containsKey(deviceAddress)) {
            viewHolder.rssiImage.setVisibility(View.VISIBLE);
            viewHolder.rssiImage.setImageResource(MediaHelper.getRssiImageResource(UnitHelper.getRssiEnum(rssiMap.get(deviceAddress))));
        }

        viewHolder.address.setText(deviceAddress);
        // Ready rows show the name in blue with the ping icon; others show grey text and the
        // progress bar, with the ping icon hidden.
        if(readyMap.get(deviceAddress)) {
            viewHolder.deviceName.setTextColor(ContextCompat.getColor(viewGroup.getContext(),R.color.colorAmsBlue));
            viewHolder.pingImage.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.GONE);

        } else {
            viewHolder.deviceName.setTextColor(ContextCompat.getColor(viewGroup.getContext(),R.color.AmsGray));
            viewHolder.pingImage.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.VISIBLE);
        }

        return view;
    }

    static class ViewHolder {
        TextView deviceName;
        TextView address;
        ImageView pingImage;
        View pingLayout;
        ImageView batteryImage;
        ImageView rssiImage;
        ImageView editImage;
        View editImageLayout;
        ProgressBar progress;
        ProgressBar connectingBar;
    }
}

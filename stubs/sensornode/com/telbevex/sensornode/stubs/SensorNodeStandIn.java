// Stand-in for a BLE sensor node (a device, not rebuilt here), written on Robolectric's Bluetooth
// shadows. It advertises to the scan callbacks that BluetoothLeService registered, offers the
// node's GATT service when the app connects, and answers the commands that the app writes in the
// layouts that BluetoothLeService and SensorData read. Its answers go through the main looper.
package com.telbevex.sensornode.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Acts as the node on Robolectric's Bluetooth shadows, driven by the main looper. It repeats the
 * same scan callback every second for as long as it is in range. When the app connects, it offers
 * one service with a notify and a write characteristic. It answers commands written to the node,
 * and once streaming starts it sends a report every second, a longer one on seconds 1, 6, 11 and
 * so on. Its readings stay fixed in public fields until a test changes them, unlike a physical
 * sensor.
 */
public class SensorNodeStandIn {
    private static final UUID SERVICE = UUID.fromString("c97433f0-be8f-4dc8-b6f0-5343e6100eb4");
    private static final UUID NOTIFY = UUID.fromString("c97433f1-be8f-4dc8-b6f0-5343e6100eb4");
    private static final UUID WRITE = UUID.fromString("c97433f2-be8f-4dc8-b6f0-5343e6100eb4");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;

    public String name;
    public int rssi;
    public int battery;
    public int rgbMode;
    /** Raw readings, in the units of the reports. */
    public int light = 1200, cct = 4500, pressure = 32416, eCo2 = 600, tvoc = 20;
    public int boardTemperature = 400, compTemperature = 19085, compHumidity = 21504;

    /** The commands that the node took, in order, each as written. */
    public final ArrayList<byte[]> commands = new ArrayList<>();
    public int pings;

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyChr;
    private boolean notifying;
    private boolean advertising;
    private boolean streaming;
    private int seconds;

    public SensorNodeStandIn(Context context, String address, String name, int rssi, int battery,
            int rgbMode) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        this.rssi = rssi;
        this.battery = battery;
        this.rgbMode = rgbMode;
        setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Starts advertising once a second until it goes out of range. */
    public void comeInRange() {
        if (!advertising) {
            advertising = true;
            handler.post(advertise);
        }
    }

    /** Stops advertising and drops the link, as a node that is carried away. */
    public void goOutOfRange() {
        advertising = false;
        handler.removeCallbacks(advertise);
        disconnect();
    }

    /** The node ends the connection. */
    public void disconnect() {
        streaming = false;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback cb :
                    new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                cb.onLeScan(device, rssi, new byte[0]);
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    private void setName(String name) {
        this.name = name;
        shadowOf(device).setName(name);
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        BluetoothGattService service =
                new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChr = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChr.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChr);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyChr);
        appCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new NodeSide());
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** Runs a callback of the app later on the main looper, unless the app closed that gatt. */
    private void deliver(final BluetoothGatt to, final Runnable call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!shadowOf(to).isClosed()) {
                    call.run();
                }
            }
        });
    }

    private void notifyApp(byte[] value) {
        if (notifying && gatt != null) {
            final BluetoothGatt to = gatt;
            final byte[] copy = value.clone();
            deliver(to, () -> {
                notifyChr.setValue(copy);
                appCallback.onCharacteristicChanged(to, notifyChr);
            });
        }
    }

    private void take(byte[] cmd) {
        commands.add(cmd);
        switch (cmd[0]) {
            case 0x01:
                byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
                byte[] info = Arrays.copyOf(new byte[] {0x02, 0, (byte) battery, (byte) rgbMode, 0},
                        5 + nameBytes.length);
                System.arraycopy(nameBytes, 0, info, 5, nameBytes.length);
                notifyApp(info);
                break;
            case 0x03:
                setName(new String(cmd, 2, cmd[1] & 0xFF, StandardCharsets.UTF_8));
                break;
            case 0x04:
                pings++;
                break;
            case 0x06:
                if (!streaming) {
                    streaming = true;
                    seconds = 0;
                    handler.postDelayed(report, 1000);
                }
                break;
            case 0x07:
                streaming = false;
                handler.removeCallbacks(report);
                break;
            case 0x08:
                rgbMode = cmd[1] & 0xFF;
                break;
            default:
                break;
        }
    }

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!streaming) {
                return;
            }
            seconds++;
            boolean fiveSeconds = seconds % 5 == 1;
            byte[] data = new byte[fiveSeconds ? 18 : 12];
            data[0] = (byte) (fiveSeconds ? 0x0A : 0x09);
            put(data, 1, light, 3);
            put(data, 4, cct, 2);
            put(data, 6, pressure, 2);
            put(data, 8, eCo2, 2);
            put(data, 10, tvoc, 2);
            if (fiveSeconds) {
                put(data, 12, boardTemperature, 2);
                put(data, 14, compTemperature, 2);
                put(data, 16, compHumidity, 2);
            }
            notifyApp(data);
            handler.postDelayed(this, 1000);
        }
    };

    /** Little-endian, as the app's decoders read it. */
    private static void put(byte[] data, int offset, int value, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /** Sees what the app does to the node, then hands the app its callbacks later. */
    private class NodeSide extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                streaming = false;
                notifying = false;
            }
            deliver(g, () -> appCallback.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            deliver(g, () -> appCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d,
                final int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            deliver(g, () -> appCallback.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c,
                final int status) {
            byte[] cmd = shadowOf(g).getLatestWrittenBytes().clone();
            deliver(g, () -> appCallback.onCharacteristicWrite(g, c, status));
            take(cmd);
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, int ignored, final int status) {
            final int now = rssi;
            deliver(g, () -> appCallback.onReadRemoteRssi(g, now, status));
        }
    }
}

package com.telbevex.sensornode.services.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telbevex.sensornode.C;
import com.telbevex.sensornode.data.SensorData;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings ("unused")
public class BluetoothLeService extends Service {
	public final static String ACTION_DATA_AVAILABLE = "com.telbevex.sensornode.ACTION_DATA_AVAILABLE";
	public final static String ACTION_DATA_RSSI = "com.telbevex.sensornode.ACTION_DATA_RSSI";
	public final static String ACTION_GATT_CONNECTED = "com.telbevex.sensornode.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.telbevex.sensornode.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_SENSOR_DATA_1S_REPORT = "com.telbevex.sensornode.ACTION_SENSOR_DATA_1S_REPORT";
	public final static String ACTION_SENSOR_DATA_5S_REPORT = "com.telbevex.sensornode.ACTION_SENSOR_DATA_5S_REPORT";
	public final static String ACTION_INFO_BATTERY_NODENAME = "com.telbevex.sensornode.ACTION_INFO_BATTERY_NODENAME";
	public final static String ACTION_ADD_DEVICE = "com.telbevex.sensornode.ACTION_ADD_DEVICE";
	public final static String ACTION_REMOVE_DEVICE = "com.telbevex.sensornode.ACTION_REMOVE_DEVICE";

	public final static String EXTRA_DATA = "com.telbevex.sensornode.EXTRA_DATA";
	public final static String EXTRA_DATA_RGB_MODE = "com.telbevex.sensornode.EXTRA_DATA_RGB_MODE";
	public final static String EXTRA_DEVICE_ADDRESS = "com.telbevex.sensornode.EXTRA_DEVICE_ADDRESS";
	public final static String EXTRA_DEVICE_NAME = "com.telbevex.sensornode.EXTRA_DEVICE_NAME";
	public final static String EXTRA_DEVICE_RSSI = "com.telbevex.sensornode.EXTRA_DEVICE_RSSI";
	private final static int CMD_1S_DATA_REPORT = 0x09;
	private final static int CMD_5S_DATA_REPORT = 0x0A;
	/**
	 * Software Commands Sent between phone and SensorNode.
	 */
	private final static int CMD_INFO_REQUEST = 0x01;
	private final static int CMD_INFO_REPORT = 0x02;
	private final static int CMD_RENAME_REQUEST = 0x03;
	private final static int CMD_PING_DEVICE = 0x04;
	private final static int CMD_REV_PING_REQUEST = 0x05;
	private final static int CMD_START_SENSOR_DATA = 0x06;
	private final static int CMD_STOP_SENSOR_DATA = 0x07;
	private final static int CMD_SET_RGB_LED_MODE = 0x08;
	/**
	 * Scan Period for new Devices. Scan is stopped after this many ms has passed.
	 */
	private static final long SCAN_PERIOD = 3000;
	protected String TAG = BluetoothLeService.class.getSimpleName();
	private final IBinder binder = new LocalBinder();
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;

	// GATT callbacks arrive on a binder thread, so the maps they share with the main thread are
	// concurrent.
	private Map<String, BluetoothGatt> connectedNodesMap = new ConcurrentHashMap<>();
	private Map<String, BluetoothDevice> mDiscoveredDevicesMap =
			new ConcurrentHashMap<>();            //map of the devices discovered during the last scan period
	private Map<String, BluetoothDevice> mPrevDiscoveredDevicesMap =
			new ConcurrentHashMap<>();        //map of the listed devices
	//Map of Deviceaddresses, and their battery values
	// TODO: Make it a map of SensorData instead, to take advantage of other datastored by sensor
	private Map<String, Integer> addressBatteryMap = new ConcurrentHashMap<>();
	private Map<String, Integer> addressRssiMap = new ConcurrentHashMap<>();
	private SensorData sensorData = new SensorData();

	//used for discovering devices
	boolean mBleScanning;
	Handler mHandler;

	/**
	 * Implements callback methods for GATT events that the app cares about. For example, connection change and services
	 * discovered
	 */
	private final ThreadLocal<BluetoothGattCallback> gattCallback =
			new ThreadLocal<BluetoothGattCallback>() {
				// get() hands each calling thread its own callback instance, but every instance
				// reads and writes the same service maps. Calls made from one thread all share a
				// single callback.
				@Override
				protected BluetoothGattCallback initialValue() {
					return new BluetoothGattCallback() {
						@Override
						public void onConnectionStateChange(BluetoothGatt gatt,
								int status, int newState) {
							// Connected nodes are keyed by address string, while the operation
							// queues are keyed by the BluetoothGatt object itself.
							String address = gatt.getDevice().getAddress();

							Log.d(TAG, "onConnectionStateChange: callback" +
									String.format("Status: %02X ", status) +
									String.format("State: %02X", newState));

							switch (newState) {
								case BluetoothProfile.STATE_CONNECTED:
									if (status == BluetoothGatt.GATT_SUCCESS) {
										broadcastUpdate(ACTION_GATT_CONNECTED, address); //tell the app that the device is connected
										// The gatt's own device is stored, so deviceDiscovery can
										// re-announce the node even when it was not seen in the
										// current scan period.
										connectedNodesMap.put(address, gatt);       //add gatt to list
										//save in case of failure
										mPrevDiscoveredDevicesMap
												.put(address, gatt.getDevice());

										Log.i(TAG, "Connected to GATT server.");

										// Attempts to discover services after successful connection.
										// Only do if there are no services discovered yet for this device
										if (gatt.getServices().size() == 0) {
											// Service discovery is skipped when this gatt already
											// holds services, and so is the notification setup in
											// onServicesDiscovered.
											Log.i(TAG, "Attempting to start service discovery for "
													+ address);
											if (gatt.discoverServices()) {
												Log.i(TAG, "Service discovery started for "
														+ address);
											} else {
												Log.e(TAG,
														"Service discovery NOT started for "
																+ address);
											}
										} else {
											Log.i(TAG, "Services already discovered for " + address);
										}

										// Every successful connect gives this gatt a fresh, empty
										// queue and marks it idle. Any operations still queued for
										// the same gatt object are dropped here.
										gattOperationsQueueMap
												.put(gatt, new ConcurrentLinkedQueue<BleOperation>());
										gattRunningMap.put(gatt, false);

									} else {
										Log.w(TAG,
												"onConnectionStateChange: Connection Failed");
									}
									break;

								case BluetoothProfile.STATE_DISCONNECTED:
									// Whatever the status, the gatt is closed and the address
									// leaves connectedNodesMap.
									if (status == BluetoothGatt.GATT_SUCCESS) {
										Log.i(TAG, "Disconnected from device " + address);
									} else {
										Log.w(TAG, "onConnectionStateChange: Disconnected Failed");
									}
									broadcastUpdate(ACTION_GATT_DISCONNECTED, address);
									//close the gatt
									gatt.close();

									//remove from connected nodes list
									connectedNodesMap.remove(address);
									break;

								case BluetoothProfile.STATE_CONNECTING:
								case BluetoothProfile.STATE_DISCONNECTING:
									break; //might need to use these

								default:
									Log.d(TAG,
											"onConnectionStateChange: Undefined State" + newState);
									break;
							}
						}

						@Override
						//New services discovered
						public void onServicesDiscovered(BluetoothGatt gatt, int status) {
							if (status == BluetoothGatt.GATT_SUCCESS) {
								// SensorNode device has single service with UUID
								String address = gatt.getDevice().getAddress();
								Log.d(TAG,
										"onServicesDiscovered: No. of Gatt Services discovered  for "
												+ address
												+ " - " + gatt.getServices().size());

								// Set notification
								enableNotification(gatt);

								// The notification descriptor write is only queued at this point,
								// so this broadcast can arrive before the node starts notifying.
								broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, address);
							} else {
								Log.w(TAG, "onServicesDiscovered received: " + status);
							}
						}

						@Override
						//result of a READ operation was initiated using
						public void onCharacteristicRead(BluetoothGatt gatt,
								BluetoothGattCharacteristic characteristic,
								int status) {
							if (status == BluetoothGatt.GATT_SUCCESS) {
								String address = gatt.getDevice().getAddress();
								Log.i(TAG, "onCharacteristicRead from address " +
										gatt.getDevice().getAddress());
								broadcastUpdate(ACTION_DATA_AVAILABLE, address, characteristic);
							} else {
								Log.w(TAG,
										"onCharacteristicRead failed: " + status + " with address "
												+ gatt.getDevice().getAddress());
							}
							// The busy flag is cleared, and the next queued operation started,
							// whatever the status. The same rule holds for the write, descriptor
							// and RSSI callbacks below.
							gattRunningMap.put(gatt, false);
							//process the next BLE operation
							processQueue(gatt);
						}

						@Override
						public void onCharacteristicWrite(BluetoothGatt gatt,
								BluetoothGattCharacteristic characteristic,
								int status) {
							if (status != BluetoothGatt.GATT_SUCCESS) {
								Log.w(TAG, "onCharacteristicWrite failed: " + status +
										" with sensor " + gatt.getDevice().getAddress());
							}
							gattRunningMap.put(gatt, false);
							//process the next BLE operation
							processQueue(gatt);
						}

						@Override
						public void onCharacteristicChanged(BluetoothGatt gatt,
								BluetoothGattCharacteristic characteristic) {
							String address = gatt.getDevice().getAddress();
							broadcastUpdate(ACTION_DATA_AVAILABLE, address, characteristic);
						}

						@Override
						public void onDescriptorWrite(BluetoothGatt gatt,
								BluetoothGattDescriptor descriptor, int status) {
							if (status != BluetoothGatt.GATT_SUCCESS) {
								Log.w(TAG,
										"onDescriptorWrite failed: " + status + " with address "
												+ gatt.getDevice().getAddress());
							}
							gattRunningMap.put(gatt, false);
							//process the next BLE operation
							processQueue(gatt);
						}

						@Override
						public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
							String address = gatt.getDevice().getAddress();
							if (status == BluetoothGatt.GATT_SUCCESS) {
								Intent i = new Intent(ACTION_DATA_RSSI);
								i.putExtra(EXTRA_DATA, rssi);
								i.putExtra(EXTRA_DEVICE_ADDRESS, address);
								sendBroadcast(i);

								// This cached value is what readRssiStatus returns on its next
								// call.
								addressRssiMap.put(address, rssi);
							} else {
								Log.e(TAG, "Reading rssi failed for " + address);
							}
							gattRunningMap.put(gatt, false);
							//start the next BLE operation
							processQueue(gatt);
						}
					};
				}
			};

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback leScanCallback =
			new BluetoothAdapter.LeScanCallback() {
				private static final long INTERVAL_BROADCAST = 1000;
				private long lastUpdate = 0;

				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi,
						final byte[] scanRecord) {

					// Only the first sighting of an address in a scan period sends
					// ACTION_ADD_DEVICE; later sightings only refresh the RSSI. The map is cleared
					// every period, so receivers get ADD again each period and must accept
					// repeats.
					if (!mDiscoveredDevicesMap.containsKey(device.getAddress())) {
						Log.i(TAG, "device name " + device.getName());
						if (device.getUuids() != null) {
							for (ParcelUuid uuid : device.getUuids()) {
								Log.i(TAG, "device uuid " + uuid.getUuid().toString());
							}
						}
						AddRemoveDeviceBroadcastUpdate(ACTION_ADD_DEVICE, device.getAddress(),
								device.getName(), rssi);
						mDiscoveredDevicesMap.put(device.getAddress(), device);
						addressRssiMap.put(device.getAddress(), rssi);
					} else {
						addressRssiMap.put(device.getAddress(), rssi);
					}
				}
			};

	// This must return true before connect or any scan call, since those use bluetoothAdapter and
	// mHandler without a null check.
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		if (bluetoothAdapter == null) {
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
				return false;
			}
		}

		//for handling device scan period
		if (mHandler == null) {
			mHandler = new Handler();
		}

		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand ");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind Service");
		return binder;
	}

	// Every connection is closed as soon as the last client unbinds, not when the service is
	// destroyed.
	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that BluetoothGatt.close() is called
		// such that resources are cleaned up properly.  In this particular example, close() is
		// invoked when the UI is disconnected from the Service.
		disconnectAllSensors();
		return super.onUnbind(intent);
	}

	// The first byte of the value picks how it is decoded. An info report is read as: byte 0
	// command, byte 2 battery, byte 3 RGB mode, bytes 5 onward the name. Example: 02 xx 50 01 xx
	// 'N' 'o' gives battery 80, mode 1, name "No". An empty value sends nothing.
	private void broadcastUpdate(final String action,
			final String address,
			final BluetoothGattCharacteristic characteristic) {
		Intent intent;
		byte[] dataArray = characteristic.getValue();

		if (dataArray.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(dataArray.length);
			stringBuilder.append("Rcvd Data:");
			for (byte byteChar : dataArray) {
				stringBuilder.append(String.format("%02X ", byteChar));
			}

			//command code is first byte of characteristic value
			int cmd = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

			//different commands send different data
			if (cmd == CMD_INFO_REPORT) {
				int batterylvl = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
				int rgbMode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
				String name = characteristic.getStringValue(5);

				intent = new Intent(ACTION_INFO_BATTERY_NODENAME);
				// all values are sent separately to avoid parsing later on
				intent.putExtra(EXTRA_DATA, batterylvl);
				intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
				intent.putExtra(EXTRA_DEVICE_NAME, name);
				intent.putExtra(EXTRA_DATA_RGB_MODE, rgbMode);

				addressBatteryMap.put(address, batterylvl);
			} else if (cmd == CMD_1S_DATA_REPORT) {
				// One SensorData object is reused for every device and for both report types, so
				// each decode overwrites the values from the one before.
				sensorData.decode1sDataFromBLE(characteristic);
				intent = new Intent(ACTION_SENSOR_DATA_1S_REPORT);
				intent.putExtra(EXTRA_DATA, sensorData);
				intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			} else if (cmd == CMD_5S_DATA_REPORT) {
				sensorData.decode5sDataFromBLE(characteristic);
				intent = new Intent(ACTION_SENSOR_DATA_5S_REPORT);
				intent.putExtra(EXTRA_DATA, sensorData);
				intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			} else {
				// Unknown commands are forwarded raw, using the caller's action.
				intent = new Intent(action);
				intent.putExtra(EXTRA_DATA, dataArray);
				intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
				Log.d(TAG, String.format("Unhandled Command: %d, from device %s",
						cmd,
						address));
			}
			sendBroadcast(intent);
		} else {
			Log.i(TAG, action + " No data Available");
		}
	}

	// Carries only the address. It is used for connection, disconnection and services-discovered
	// events.
	private void broadcastUpdate(final String action, final String address) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
		sendBroadcast(intent);
	}

	private void AddRemoveDeviceBroadcastUpdate(final String action,
			final String address,
			final String devName,
			int rssi) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
		intent.putExtra(EXTRA_DEVICE_NAME, devName);
		intent.putExtra(EXTRA_DEVICE_RSSI, rssi);
		sendBroadcast(intent);
	}

	// Currently one call, but enables a possibility to have an interval method
	public void deviceDiscovery(boolean enable) {
		// Connected nodes are re-announced from the stored device objects and cached RSSI. That
		// way they stay in the list even when the scan does not report them.
		if (enable) {
			if (connectedNodesMap.size() > 0) {
				for (String deviceAddress : connectedNodesMap.keySet()) {

					BluetoothDevice device = mPrevDiscoveredDevicesMap.get(deviceAddress);
					if (device != null) {
						AddRemoveDeviceBroadcastUpdate(ACTION_ADD_DEVICE,
								device.getAddress(),
								device.getName(),
								addressRssiMap.get(device.getAddress()));
						Log.i(TAG, "Add Existing Connected Device - " + device.getAddress());
					} else {
						Log.i(TAG, "No Device object for Connected Device - " + deviceAddress);
					}
				}
			} else {
				Log.i(TAG, "No Existing Connected Devices");
			}
		}
		scanLeService(enable);
	}

	private void startScan() {
		mBleScanning = true;

		// The scan only reports devices that advertise this service UUID. The same service is the
		// one looked up for commands and notifications.
		UUID[] uuid = {UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE)};
		bluetoothAdapter.startLeScan(uuid, leScanCallback);
	}

	private void stopScan() {
		if (mBleScanning) {
			mBleScanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	// Scanning runs in periods of SCAN_PERIOD ms. After each period the scan is stopped, the
	// device list is reconciled, and the scan is restarted.
	private void scanLeService(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				// The runnable posts itself again only while mBleScanning is true, so clearing
				// that flag ends the loop after the current period.
				@Override
				public void run() {
					//restart the scan if stop due to time is true
					if (mBleScanning) {
						stopScan();
						CheckAddRemoveDevices();
						startScan();
						mHandler.postDelayed(this, SCAN_PERIOD);
					}
				}
			}, SCAN_PERIOD);
			startScan();
		} else {
			//stop callback and scanning
			// TODO: Figure out if  this should actually be needed to be called on every state
			mHandler.removeCallbacksAndMessages(null);

			// removeCallbacksAndMessages(null) drops everything posted to mHandler, including a
			// pending period runnable.
			if (mBleScanning) {
				mBleScanning = false;
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		}
	}

	// A device is listed after one period in which it was seen, and it is removed after one full
	// period in which it was not, unless it is connected. Example with 3000 ms periods: seen in
	// the first period, missing in the second, REMOVE goes out about 6 s after the scan started.
	private void CheckAddRemoveDevices() {
		//use a temporary set for the candidates
		Set<String> removeAddress = new HashSet<String>();

		//check for devices that did not show up
		for (String address : mPrevDiscoveredDevicesMap.keySet()) {
			if (!(mDiscoveredDevicesMap.containsKey(address))) {
				//check if device is connected
				if (!(connectedNodesMap.containsKey(address))) {
					//device is not connected, remove it!
					AddRemoveDeviceBroadcastUpdate(ACTION_REMOVE_DEVICE, address, " ", 0);
					// The name " " and RSSI 0 only fill the extras of the REMOVE broadcast.
					addressRssiMap.remove(address);
					removeAddress.add(address);
				}
			}
		}

		// Removals are collected first and applied after the loop.
		for (String address : removeAddress) {
			mPrevDiscoveredDevicesMap.remove(address);
			Log.i(TAG, "removed address  from prevDiscMap - " + address);
		}

		//bastardised addall
		for (String address : mDiscoveredDevicesMap.keySet()) {
			// An address already listed keeps its earlier device object.
			if (!mPrevDiscoveredDevicesMap.containsKey(address)) {
				mPrevDiscoveredDevicesMap.put(address, mDiscoveredDevicesMap.get(address));
			}
		}
		// Emptying this map makes the next period start fresh, which is why onLeScan treats every
		// device as new again.
		mDiscoveredDevicesMap.clear();
	}

	public boolean connect(final String nodeAddress) {
		// getRemoteDevice throws IllegalArgumentException for a malformed address.
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(nodeAddress);
		if (device == null) {
			Log.w(TAG, "Device not found. unable to connect");
			return false;
		}

		//if the node is not yet in the connectedNodes list, start new GATT connection
		if (!connectedNodesMap.containsKey(nodeAddress)) {
			Log.d(TAG, "trying to connect new connection");
			//sets first method call of callback
			device.connectGatt(this, false, gattCallback.get());
		} else {
			// An already connected node gets no new connection; the services-discovered event is
			// replayed instead, so the caller can continue as if discovery had just finished.
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, nodeAddress);
		}

		return true;
	}

	//disconnects a specific address
	public void disconnect(String address) {
		BluetoothGatt gatt = connectedNodesMap.get(address);

		if (bluetoothAdapter == null || gatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized on disconnect Nodes " + address);
			return;
		}
		Log.i(TAG, "disconnect Node " + address);
		//clear all BLE operations
		clearQueue(gatt);
		//call device disconnect (Close is a must too)
		gatt.disconnect();
		// disconnect() alone keeps the client registered, and close() releases it. After close no
		// disconnect callback is delivered, so the map entry is removed here.
		gatt.close();

		connectedNodesMap.remove(address);
	}

	//generic disconnect
	public void disconnectAllSensors() {
		Log.i(TAG, "disconnect all sensors");
		if (bluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		for (String address : connectedNodesMap.keySet()) {
			BluetoothGatt gatt = connectedNodesMap.get(address);
			if (gatt != null) {
				//clear all ble operations
				clearQueue(gatt);
				gatt.disconnect();
				gatt.close();
			}
		}

		//clear the list of connected nodes
		connectedNodesMap.clear();
		// Clearing the scan maps makes the next scan announce every device again, including ones
		// that were connected before.
		mPrevDiscoveredDevicesMap.clear();
		mDiscoveredDevicesMap.clear();
		Log.i(TAG, "Clear all address  from prevDiscMap ");
	}

	public void disconnectOtherSensors(String address) {
		Log.i(TAG, "disconnect Other unused sensors" + address);
		if (bluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		// Addresses are removed after the loop, as in CheckAddRemoveDevices. Entries with a null
		// gatt are removed too.
		Set<String> disconnectAddresses = new HashSet<String>();
		for (String connectedAddress : connectedNodesMap.keySet()) {
			if (!connectedAddress.equals(address)) {
				BluetoothGatt gatt = connectedNodesMap.get(connectedAddress);
				if (gatt != null) {
					disconnectAddresses.add(connectedAddress);
					//clear all ble operations
					clearQueue(gatt);

					gatt.disconnect();
					gatt.close();
				} else {
					Log.w(TAG, "disconnecting but gatt is null for address " + connectedAddress);
					disconnectAddresses.add(connectedAddress);
				}
			}
		}
		for (String connectedAddress : disconnectAddresses) {
			connectedNodesMap.remove(connectedAddress);
			mPrevDiscoveredDevicesMap.remove(connectedAddress);
			Log.i(TAG, "removed address  from prevDiscMap - " + connectedAddress);
		}
	}

	public void pingSensorNode(final String deviceAddress) {
		BluetoothGatt gatt = connectedNodesMap.get(deviceAddress);
		if (null != gatt) {
			try {
				BluetoothGattCharacteristic characteristic =
						gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE))
								.getCharacteristic(
										UUID.fromString(GattAttributes.SN_WRITE_DATA));
				SensorStatus status = new SensorStatus();
				//TODO just use boolean
				status.setPing(true);
				// Every command here writes to the same characteristic object of this gatt, so the
				// queued operation keeps a copy of the value and sets it again when it runs.
				byte ping[] = new byte[1];
				ping[0] = CMD_PING_DEVICE;

				characteristic.setValue(ping);
				Log.d(TAG, "Ping Device for " + deviceAddress);
				writeCharacteristic(gatt, characteristic, "ping device with address " + deviceAddress);
			} catch (NullPointerException ex) {
				Log.w(TAG, "trying to ping " + deviceAddress +
						" but nullpointer occured", ex);
			}
		}
	}

	//request command to read SN sensor status
	public int readBatteryStatus(final String deviceAddress) {
		// The battery level arrives later in an ACTION_INFO_BATTERY_NODENAME broadcast. This
		// method always returns 0xFF.
		BluetoothGatt gatt = connectedNodesMap.get(deviceAddress);
		if (null != gatt) {
			try {
				Log.d(TAG, "Write Command Info Request for " + deviceAddress);

				BluetoothGattCharacteristic writeChr =
						gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE))
								.getCharacteristic(
										UUID.fromString(GattAttributes.SN_WRITE_DATA));
				writeChr.setValue(CMD_INFO_REQUEST, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				writeCharacteristic(gatt, writeChr, "Write Info Request " + deviceAddress);
			} catch (NullPointerException ex) {
				Log.w(TAG, "trying to read " + deviceAddress +
						" battery but nullpointer occured.", ex);
			}
		}
		// TODO: Use an index into array, with a boolean to indicate if previously recorded value, or not
		return C.BLE_BATTERY_UNAVAILABLE;        //basically return that nothing has been read
	}

	public void snCmdRename(final String deviceAddress, String name) {
		BluetoothGatt gatt = connectedNodesMap.get(deviceAddress);
		if (null != gatt) {
			try {
				BluetoothGattCharacteristic characteristic =
						gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE))
								.getCharacteristic(
										UUID.fromString(GattAttributes.SN_WRITE_DATA));
				if (null == characteristic) {
					Log.w(TAG, "Send characteristic not found");
				} else {
					byte[] strBytes = name.getBytes(StandardCharsets.UTF_8);
					//lenght of name limited to 18 chars here
					int len = strBytes.length > 18 ? 18 : strBytes.length;
					// The limit is counted in UTF-8 bytes, so fewer than 18 characters fit when
					// any character is multibyte. Example: "Node" gives 03 04 'N' 'o' 'd' 'e', six
					// bytes.
					byte[] dataByte = new byte[len + 2];

					dataByte[0] = CMD_RENAME_REQUEST;
					dataByte[1] = (byte) len; //length of string

					for (int i = 0; i < len; i++) {
						dataByte[i + 2] = strBytes[i];
					}
					characteristic.setValue(dataByte);
					// The write type is set on the shared characteristic object, so it also
					// applies to later writes that reuse that object.
					characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					Log.d(TAG, "Cmd Rename for " + deviceAddress);
					writeCharacteristic(gatt, characteristic, "Rename for " + deviceAddress);
				}
			} catch (NullPointerException ex) {
				Log.w(TAG, "trying to Send Command to Rename  for" + deviceAddress +
						" but nullpointer occured", ex);
			}
		}
	}

	public void snCmdRGBLed(final String deviceAddress, int position) {
		BluetoothGatt gatt = connectedNodesMap.get(deviceAddress);
		if (null != gatt) {
			try {
				BluetoothGattCharacteristic characteristic =
						gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE))
								.getCharacteristic(
										UUID.fromString(GattAttributes.SN_WRITE_DATA));

				//two byte characteristic, send command Led, +mode
				byte dataByte[] = new byte[2];
				dataByte[0] = CMD_SET_RGB_LED_MODE;
				// Only the low 8 bits of position are sent.
				dataByte[1] = (byte) position;
				characteristic.setValue(dataByte);
				Log.d(TAG, "Cmd Set RGB Led for " + deviceAddress);
				writeCharacteristic(gatt, characteristic, "Set RGB Led for " + deviceAddress);
			} catch (NullPointerException ex) {
				Log.w(TAG, "trying to Send Command to Set RGB Led  for" + deviceAddress +
						" but nullpointer occured", ex);
			}
		}
	}

	public void snCmdSendData(final String deviceAddress, boolean start) {
		BluetoothGatt gatt = connectedNodesMap.get(deviceAddress);
		try {
			if (null != gatt) {
				BluetoothGattCharacteristic characteristic =
						gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE))
								.getCharacteristic(
										UUID.fromString(GattAttributes.SN_WRITE_DATA));

				//one byte characteristic, send command Start/Stop Data
				byte cmd = (byte) (start ? CMD_START_SENSOR_DATA : CMD_STOP_SENSOR_DATA);

				byte dataByte[] = new byte[1];
				dataByte[0] = cmd;
				characteristic.setValue(dataByte);
				Log.d(TAG, "Cmd Send Data=" +
						(start ? "true" : "false") + " for " + deviceAddress);
				writeCharacteristic(gatt,
						characteristic,
						"Start Sending Data for " + deviceAddress);
			}
		} catch (NullPointerException ex) {
			Log.w(TAG, "trying to Send Command to start data  for" + deviceAddress +
					" but nullpointer occured", ex);
		}
	}

	public int readRssiStatus(final String deviceAddress) {
		BluetoothGatt gatt = connectedNodesMap.get(deviceAddress);

		if (null != gatt) {
			try {
				Log.d(TAG, "read remote rssi for " + deviceAddress);
				//them shall be sent when the callback has occurred (remote_rssi callback)
				scheduleBleOperation(
						new BleOperation(gatt, BleOperationType.RSSI, null, null, "Read RSSI status"));
				// Returns the last RSSI seen from a scan or an earlier read, or 0 if there is
				// none. The new reading comes later as ACTION_DATA_RSSI.
				return addressRssiMap.containsKey(deviceAddress) ?
						addressRssiMap.get(deviceAddress) : C.BLE_RSSI_UNAVAILABLE;
			} catch (NullPointerException ex) {
				Log.w(TAG, "trying to read " + deviceAddress +
						" rssi but nullpointer occured.", ex);
			}
		}

		return C.BLE_RSSI_UNAVAILABLE;        //basically return that nothing has been read
	}

	//methods for writing out to BLE, for enabling notifications for reception
	private void enableNotification(BluetoothGatt gatt) {
		Log.d(TAG, "Enable Read notification " + gatt.getDevice().getAddress());

		BluetoothGattCharacteristic readChr =
				gatt.getService(UUID.fromString(GattAttributes.SERVICE_SENSOR_NODE))
						.getCharacteristic(UUID.fromString(GattAttributes.SN_NOTIFY_READ_DATA));

		// This only enables delivery on the phone side. The node starts notifying once the config
		// descriptor is written below.
		gatt.setCharacteristicNotification(readChr, true);

		BluetoothGattDescriptor descriptor = readChr.getDescriptor(
				UUID.fromString(GattAttributes.SN_CHARACTERISTIC_CONFIG));
		// The descriptor write goes through the queue like any other operation, so a command
		// queued right after connecting runs behind it.
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		writeDescriptor(gatt, readChr, descriptor, "Enable Read Notifications");
	}

	private void writeDescriptor(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
			BluetoothGattDescriptor descriptor, @Nullable String debugDescription) {
		if (bluetoothAdapter == null || gatt == null || characteristic == null) {
			Log.w(TAG, "BluetoothAdapter not initialized on write characteristic, " +
					"or gatt is null, or characteristic is null");
			return;
		}

		scheduleBleOperation(
				new BleOperation(gatt,
						BleOperationType.DESCRIPTOR_WRITE,
						characteristic,
						descriptor,
						debugDescription));
	}

	private void readCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic,
			@Nullable String debugDescription) {
		if (bluetoothAdapter == null || gatt == null || characteristic == null) {
			Log.w(TAG, "BluetoothAdapter not initialized on read characteristic, " +
					"or gatt is null, or characteristic is null");
			return;
		}

		scheduleBleOperation(
				new BleOperation(gatt,
						BleOperationType.READ,
						characteristic,
						null,
						debugDescription));
	}

	private void writeCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic,
			@Nullable String debugDescription) {
		if (bluetoothAdapter == null || gatt == null || characteristic == null) {
			Log.w(TAG, "BluetoothAdapter not initialized on write characteristic, " +
					"or gatt is null, or characteristic is null");
			return;
		}

		scheduleBleOperation(
				new BleOperation(gatt,
						BleOperationType.WRITE,
						characteristic,
						null,
						debugDescription));
	}

	//Code for implementing listener if writing fails
	private Map<BluetoothGatt, ConcurrentLinkedQueue<BleOperation>> gattOperationsQueueMap =
			Collections.synchronizedMap(new WeakHashMap<BluetoothGatt, ConcurrentLinkedQueue<BleOperation>>());  //queue for sending off BLE operations from multiple sensors
	// Both maps are weak on the gatt key, so an entry disappears once its gatt is no longer
	// referenced elsewhere, for example after connectedNodesMap drops it.
	private Map<BluetoothGatt, Boolean> gattRunningMap =
			Collections.synchronizedMap(new WeakHashMap<BluetoothGatt, Boolean>()); //status of gatt for each sensor

	// Reads of a characteristic that already has a queued operation are not queued again. Writes
	// and RSSI reads are always appended.
	private void scheduleBleOperation(BleOperation op) {
		BluetoothGatt gatt = op.getGatt();
		if (gatt != null) {
			ConcurrentLinkedQueue<BleOperation> queue = gattOperationsQueueMap.get(gatt);
			if (queue == null) {
				Log.w(TAG, "queue is null, create new queue for operation " + op.getName());
				queue = new ConcurrentLinkedQueue<BleOperation>();
				gattOperationsQueueMap.put(gatt, queue);
			}

			if (queue.size() < 0) {
				Log.e(TAG, "Queue invalid size " + op.getName());
				return;
			}

			if (op.type == BleOperationType.READ) {
				//get the BLE queue for this gatt
				Iterator<BleOperation> i = gattOperationsQueueMap.get(gatt).iterator();
				boolean found = false;
				while (i.hasNext()) {
					//get a ble operation
					BleOperation operation = i.next();
					//get the characteristic the ble operation belongs to
					BluetoothGattCharacteristic characteristic = operation.getCharacteristic();
					if (characteristic == null) {
						Log.e(TAG, "Characterstic is null, cannot process queue");
						return;
					}
					// check if characteristic is the same
					if (characteristic.equals(op.getCharacteristic())) {
						found = true;
						break;
					}
				}
				if (!found) {
					queue.add(op);
				} else {
					Log.d(TAG, "skipped reading");
				}
			} else {
				queue.add(op);
			}

			// More than 10 waiting operations logs a warning, and more than 20 logs an error.
			// Nothing is dropped.
			if (queue.size() > 10) {
				if (queue.size() > 20) {
					Log.e(TAG, queue.size() + " items in queue");
				} else {
					Log.w(TAG, queue.size() + " items in queue");
				}
			}

			processQueue(gatt);
		} else {
			Log.e(TAG, "Gatt is null, cannot process queue");
		}
	}

	private void clearQueue(BluetoothGatt gatt) {
		//get the queue for this particular gatt
		Queue<BleOperation> queue = gattOperationsQueueMap.get(gatt);
		if (queue != null) {
			queue.clear();
		}
	}

	// Only one GATT operation may be outstanding per connection, so an operation starts only when
	// the gatt is not marked busy. The flag is cleared by a GATT callback, or here when the
	// operation could not be started. Synchronized, as callbacks call this from a binder thread.
	private synchronized void processQueue(BluetoothGatt gatt) {
		//get the queue for this particular gatt
		Queue<BleOperation> queue = gattOperationsQueueMap.get(gatt);
		if (queue != null) {
			//check if queue is running
			if (!gattRunningMap.containsKey(gatt) || !gattRunningMap.get(gatt)) {
				//processs next ble opeartion in this gatt queue
				BleOperation op = queue.poll();
				if (op != null) {
					// The busy flag is set before execute() so that a callback arriving during the
					// call already sees it.
					gattRunningMap.put(gatt, true);
					if (!op.execute()) {
						// No callback follows an operation that was not started.
						gattRunningMap.put(gatt, false);
						processQueue(gatt);
					}
				} else {
					Log.d(TAG, "all ble operations processed");
				}
			}
		} else {
			Log.w(TAG, "cannot process queue, queue is null");
		}
	}

	// Enum for different BLE operations
	private enum BleOperationType {
		READ,
		WRITE,
		RSSI,
		DISCONNECT,
		DESCRIPTOR_WRITE,
	}

	// Holds only weak references, so an operation whose gatt or characteristic has been collected
	// does nothing when it runs.
	private class BleOperation {
		private final WeakReference<BluetoothGatt> weakGatt;
		private final WeakReference<BluetoothGattCharacteristic> weakCharacteristic;
		private final WeakReference<BluetoothGattDescriptor> weakDescriptor;
		private final BleOperationType type;
		private final String debugDescription;
		private final byte[] value;

		public BleOperation(BluetoothGatt gatt,
				BleOperationType type,
				@Nullable BluetoothGattCharacteristic characteristic,
				@Nullable BluetoothGattDescriptor descriptor,
				@Nullable String debugDescription) {
			this.weakGatt = new WeakReference<BluetoothGatt>(gatt);
			this.weakCharacteristic = new WeakReference<BluetoothGattCharacteristic>(characteristic);
			this.weakDescriptor = new WeakReference<BluetoothGattDescriptor>(descriptor);
			this.type = type;
			this.value = characteristic != null && characteristic.getValue() != null
					? characteristic.getValue().clone() : null;
			if (debugDescription != null) {
				this.debugDescription = debugDescription;
			} else {
				this.debugDescription = "Description Not Available";
			}
		}

		// Returns whether the operation was started, so that a GATT callback will follow.
		public boolean execute() {
			boolean result = false;

			try {
				BluetoothGatt gatt = weakGatt.get();
				BluetoothGattCharacteristic characteristic = weakCharacteristic.get();

				//perform BLE operation according to operation type
				if (gatt != null) {
					String address = gatt.getDevice().getAddress();

					if (type == BleOperationType.READ) {
						if (characteristic != null) { // for initial connection, see if below is correct
							result = gatt.readCharacteristic(characteristic);
							if (result) {
								Log.d(TAG, address + " read initiated");
							} else {
								Log.e(TAG, address + " read NOT initiated for characteristic " +
										characteristic.getUuid().toString() + " -> "
										+ debugDescription);
							}
						}
					} else if (type == BleOperationType.WRITE) {
						//perform write operation
						if (characteristic != null) {
							characteristic.setValue(value);
							result = gatt.writeCharacteristic(characteristic);
							if (result) {
								Log.d(TAG, address + " write initiated");
							} else {
								Log.e(TAG, address + " write NOT initiated for characteristic " +
										characteristic.getUuid().toString() + " -> "
										+ debugDescription);
							}
						}
					} else if (type == BleOperationType.DESCRIPTOR_WRITE) {
						BluetoothGattDescriptor descriptor = weakDescriptor.get();
						result = gatt.writeDescriptor(descriptor);
						if (result) {
							Log.d(TAG, address + " write descriptor initiated");
						} else {
							Log.e(TAG, address + " write descriptor NOT initiated -> "
									+ debugDescription);
						}
					} else if (type == BleOperationType.RSSI) {
						result = gatt.readRemoteRssi();
						if (result) {
							Log.d(TAG, address + " read rssi initiated");
						} else {
							Log.e(TAG, address + " read rssi NOT initiated");
						}
					} else if (type
							== BleOperationType.DISCONNECT) {            //disconnecting from this device
						gatt.disconnect();
						connectedNodesMap.remove(address);
					} else {
						Log.e(TAG, "Unknown Ble Operation");
					}
				}
			} catch (NullPointerException ex) {
				Log.w(TAG, "trying to write  configuration but nullpointer occured. ", ex);
			}
			return result;
		}

		public BluetoothGatt getGatt() {
			return weakGatt.get();
		}

		/**
		 * The device name can be null when the name is not known.
		 */
		public String getName() {
			BluetoothGatt gatt = weakGatt.get();
			String name = "UNKNOWN DEVICE";
			if (gatt != null && gatt.getDevice() != null) {
				name = gatt.getDevice().getName();
			}
			return name;
		}

		public BluetoothGattCharacteristic getCharacteristic() {
			return weakCharacteristic.get();
		}
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}
}

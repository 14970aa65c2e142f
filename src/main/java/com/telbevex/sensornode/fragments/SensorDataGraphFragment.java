/*
 * Shows live readings from a connected sensor node in two places: a six-cell grid of current
 * values, and one line chart holding the history of the selected cell. Broadcast reports are
 * copied into mLatestSensorData. updateSensorData then rewrites the grid text, appends one entry
 * to each of the eleven chart datasets through updateGraphDataSets, and rescales and scrolls the
 * chart through chartShowLiveData. Unit and type preferences pick which dataset of each pair backs
 * each grid cell, through the preferredDataSet and preferredDataSetRange arrays filled in
 * onResume. onResume and onPause work as a pair: they register the receiver, start or stop the
 * data stream, and restore or back up chart entries, while a gesture listener turns live scrolling
 * off when the user drags back into older data.
 */
package com.telbevex.sensornode.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.sensornode.R;
import com.telbevex.sensornode.data.SensorData;
import com.telbevex.sensornode.utils.UnitHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * The hosting activity must implement IControlCallback, otherwise onAttach throws; every connect
 * and start/stop command goes through that callback.
 */
public class SensorDataGraphFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM_DEV_NAME = "param1";
    private static final String ARG_PARAM_DEV_ADDRESS = "param2";
    public static final String FRAGMENT_TAG = "Sensor Graph Fragment";
    private static final String TAG = SensorDataGraphFragment.class.getSimpleName();

    private String mdevName;
    private String mdevAddress;
    /**
     * Becomes true only on the services-discovered broadcast and false on disconnect; onResume
     * uses it to choose between asking for data and asking for a connection.
     */
    private boolean bDeviceConnected = false;
    private Toast mToast;

    @BindView(R.id.line_chart)
    LineChart snDataChart;

    @BindView(R.id.sensor_data_grid)
    GridView gvSensorDataGrid;

    private SensorDataGridAdapter gridAdapter;
    /**
     * Grid cell index 0..5; onPause saves it from the adapter and onResume selects it again.
     */
    int gridDataSelection;
    /**
     * Stays false until onCreateView has built the datasets; updateGraphDataSets adds nothing
     * before then.
     */
    boolean isDatasetReady;
    /**
     * True until the first report, which then fixes zeroTimeMillis; only onCreate sets it true, so
     * the time axis keeps counting across pause and resume instead of restarting at zero.
     */
    boolean isStartatZeroSeconds;
    /**
     * Set by each sensor report; the graph update paths return early while it is false.
     */
    boolean isDataReceived;
    /**
     * Set before the graph settings screen opens, so the next onPause/onResume pair leaves the
     * receiver and data stream running.
     */
    boolean isShowingGraphViewSettings;

    /**
     * Initial x-axis step in minutes; onResume replaces it through setChartXaxisGridCount.
     */
    private static float xGranularity = 1.0f;
    /**
     * Width in minutes of the visible x window, copied from xAxisDuration in onCreate and again in
     * onResume.
     */
    private float xMaxVisibleDefault = 10.0f;
    /**
     * AddEntryToDataset drops the oldest entry once a dataset holds more than this many, so each
     * dataset holds at most 1801 entries.
     */
    private static int maxDataEntryCount = 1800;
    /**
     * Parsed from the pref_x_axis string with Integer.parseInt, so a non-numeric stored value
     * throws NumberFormatException in readPreferences.
     */
    int xAxisDuration;
    boolean yAxisautoScale;
    String temperatureUnit;
    String pressureUnit;
    String gasType;
    String ambientLightType;

    /**
     * A single reused object: 1 s reports overwrite only some fields, so the temperature and
     * humidity fields keep the values from the last 5 s report.
     */
    SensorData mLatestSensorData;

    /**
     * Milliseconds-since-zero of the last sample added to the chart; updateGraphDataSets skips
     * reports that are not newer.
     */
    long mLastEntryInChart;
    /**
     * Wall-clock time of the first report; every sample time is stored as an offset from it.
     */
    long zeroTimeMillis;

    /**
     * While true, each update rescales the y axis and scrolls to the newest data; drag gestures
     * clear it and the end of a drag can set it again.
     */
    boolean bLiveScrolling;
    /**
     * Set while a drag translates the chart and cleared when the drag gesture ends.
     */
    boolean bDragStart;
    /**
     * EnumMap iterates in enum declaration order, and the chart's LineData list and the bkupList
     * slots both depend on that fixed order.
     */
    EnumMap<DATASETS, LineDataSet> dataSetMap;
    EnumMap<DATASETS, DataSetRange> dataSetRangeMap;// Holds dataset range - min, max and minimum range increment
    // Temperature Data Set
    LineDataSet celsiusDataset;
    LineDataSet fahrenheitDataset;
    LineDataSet humidityDataset;

    LineDataSet as6200celsiusDataset;
    LineDataSet as6200fahrenheitDataset;

    // Pressure DataSet
    LineDataSet pressureinHgDataset;
    LineDataSet pressurembarDataset;

    // Air Quality DataSet-
    LineDataSet eCo2Dataset;
    LineDataSet eTVOCDataset;

    // Ambient Light DataSets
    LineDataSet luxDataset;
    LineDataSet cctDataset;

    List<Entry> ens210TempCelsius;
    List<Entry> ens210TempFahrenheit;
    /**
     * One slot per DATASETS constant, in EnumMap order: onPause fills it and onResume copies the
     * entries back into the same datasets.
     */
    List<Entry>[] bkupList;

    // Mapping of Sensor Data Sets to Grid Order
    LineDataSet[] preferredDataSet;
    /**
     * Index i holds the y-axis limits for the dataset at preferredDataSet[i].
     */
    DataSetRange[] preferredDataSetRange;

    /**
     * These three arrays are indexed by grid cell 0..5; sensorData only supplies the text shown
     * until the first report replaces it through setItem.
     */
    final String sensorName[] = {"ENS210", "ENS210", "ENS210P", "AS6200", "CCS811", "TCS3400"};
    final String sensorDataDesc[] = {"Temperature ( \u00B0C )", "Rel. Humidity ( % )", "Pressure ( mbar )", "Board Temp ( \u00B0C )", "eCO2 ( ppm )", "Color Temp ( K )"};
    final String sensorData[] = {"23.7", "42.3", "980", "32.13", "6000", "255"};

    @BindView(R.id.sensor_name)
    TextView tvSensorName;

    @BindView(R.id.sensor_parameter)
    TextView tvSensorParameter;

    @BindView(R.id.node_disconnected_text)
    TextView tvNodeDisconnected;

    /**
     * Set in onAttach; used for connect, start/stop data, the action bar title and the settings
     * icon.
     */
    private IControlCallback mControlCallback;


    public SensorDataGraphFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the name and address in the arguments bundle so they can be read back in onCreate.
     */
    public static SensorDataGraphFragment newInstance(String devName, String devAddress) {
        SensorDataGraphFragment fragment = new SensorDataGraphFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_DEV_NAME, devName);
        args.putString(ARG_PARAM_DEV_ADDRESS, devAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mdevName and mdevAddress stay null and are still passed to the
        // callback later.
        if (getArguments() != null) {
            mdevName = getArguments().getString(ARG_PARAM_DEV_NAME);
            mdevAddress = getArguments().getString(ARG_PARAM_DEV_ADDRESS);
            bDeviceConnected = false;
        }
        gridDataSelection = 0;
        isDatasetReady = false;
        isStartatZeroSeconds = true;
        isDataReceived = false;
        bLiveScrolling = true;
        bDragStart = false;
        // Created here so the receiver can copy fields into it from the first report onward.
        mLatestSensorData = new SensorData();
        // Preferences must be read before xAxisDuration is copied into the x window below.
        readPreferences();
        // The listener stays registered until onDestroy removes it.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(prefsListener);
        xMaxVisibleDefault = xAxisDuration;
        // Starts the recorded drag edge at the default window width until a drag records a real
        // one.
        mDragAxisMax = xMaxVisibleDefault;
        isShowingGraphViewSettings = false;
        // Eleven slots, one per DATASETS constant.
        bkupList = new List[11];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sensor_data_graph, container, false);
        // Must run before anything below touches the bound views, since the chart and grid fields
        // are null until then.
        ButterKnife.bind(this, v);
        mToast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_SHORT);
        gridAdapter = new SensorDataGridAdapter(getContext(), sensorName, sensorDataDesc, sensorData);
        // Marks the saved cell as the highlighted grid item before the adapter is attached.
        gridAdapter.setSelectedPosition(gridDataSelection);
        tvSensorName.setText(sensorName[0]);
        tvSensorParameter.setText(sensorDataDesc[0]);
        gvSensorDataGrid.setAdapter(gridAdapter);
        gvSensorDataGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // A tap marks the cell, updates the header labels and switches the chart to that cell's
        // dataset.
        gvSensorDataGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridAdapter.setSelectedPosition(position);
                gvSensorDataGrid.setItemChecked(position, true);
                updateSelection(position);
            }
        });
        // Needs the bound chart; it configures the chart, builds all eleven datasets and fills
        // dataSetMap and dataSetRangeMap.
        AddDataSetsToGraph();
        mLastEntryInChart = 0;
        // Dataset array list to store datasets in grid order
        preferredDataSet = new LineDataSet[6];
        preferredDataSetRange = new DataSetRange[6];
        isDatasetReady = true;
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the callback fails fast at attach time.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IControlCallback");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here only when onPause actually unregistered it; returning
        // from graph settings just clears the flag.
        if (isShowingGraphViewSettings == false) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.telbevex.sensornode.ACTION_INFO_BATTERY_NODENAME");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_DATA_AVAILABLE");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_SENSOR_DATA_1S_REPORT");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_SENSOR_DATA_5S_REPORT");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED");
            intentFilter.addAction("com.telbevex.sensornode.ACTION_GATT_CONNECTED");
            getContext().registerReceiver(graphFragmentGattReceiver, intentFilter);
            // Already connected means only the stream needs restarting; otherwise a connect is
            // requested and streaming starts on the services-discovered broadcast.
            if (bDeviceConnected) {
                mControlCallback.sendCmdStartData(mdevAddress, true);
            } else {
                mControlCallback.connectSensorNode(mdevAddress);
            }
        } else {
            isShowingGraphViewSettings = false;
        }
        mControlCallback.showSettingsIcon(true);
        mControlCallback.setActionbarTitle(mdevName);
        // Restore graph data set added before pausing the app
        int i = 0;
        // Puts back the entries saved in onPause, matched by EnumMap order; a null slot (no
        // earlier pause) leaves the dataset as it is.
        for (LineDataSet mDataSet : dataSetMap.values()) {
            if (bkupList[i] != null) {
                mDataSet.setValues(bkupList[i]);
            }
            i++;
        }
        //  Get the preferred data sets from shared preferences
        readPreferences();
        xMaxVisibleDefault = xAxisDuration;
        // Sets x-axis granularity and label count for the new duration.
        setChartXaxisGridCount(xAxisDuration);
        // Rebuilds the cell-to-dataset mapping for the current units, which the selection and
        // scaling calls below depend on.
        updateSensorDataPreferred();
        bLiveScrolling = true;
        gridAdapter.setSelectedPosition(gridDataSelection);
        // Restores the saved cell, hides every other preferred dataset and rescales the y axis for
        // the visible one.
        updateSelection(gridDataSelection);
        chartScrollToEnd();
    }

    /**
     * Hides all six preferred datasets and shows one; updateSensorDataPreferred has already hidden
     * the unit alternates that are not in the array.
     */
    private void updateSelectedChart(int position) {
        // Make other chart invisible based on the selection
        for (LineDataSet mDataSet : preferredDataSet) {
            mDataSet.setVisible(false);
        }
        preferredDataSet[position].setVisible(true);
    }

    /**
     * Choosing a cell always goes back to live scrolling, so the chart jumps to the newest data
     * for the new dataset.
     */
    private void updateSelection(int position) {
        tvSensorName.setText(sensorName[position]);
        tvSensorParameter.setText(sensorDataDesc[position]);
        bLiveScrolling = true;
        updateSelectedChart(position);
        chartShowLiveData();
    }

    private void readPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        temperatureUnit = sharedPref.getString("pref_temperature", getString(R.string.temp_unit_default));
        pressureUnit = sharedPref.getString("pref_pressure", getString(R.string.pressure_unit_default));
        gasType = sharedPref.getString("pref_gas", getString(R.string.gas_type_default));
        ambientLightType = sharedPref.getString("pref_ambient_light", getString(R.string.ambient_light_type_default));
        // The duration is stored as a string preference, defaults to "1", and is parsed into whole
        // minutes.
        String sXAxisDuration = sharedPref.getString("pref_x_axis", "1");
        xAxisDuration = Integer.parseInt(sXAxisDuration);
        yAxisautoScale = sharedPref.getBoolean("pref_y_axis", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the onResume check, so streaming stops and the receiver is unregistered only
        // when it was registered.
        if (isShowingGraphViewSettings == false) {
            if (bDeviceConnected) {
                mControlCallback.sendCmdStartData(mdevAddress, false);
            }
            getContext().unregisterReceiver(graphFragmentGattReceiver);
        }
        // Saves the highlighted cell so onResume can restore it.
        gridDataSelection = gridAdapter.getSelectedPosition();
        mControlCallback.showSettingsIcon(false);
        // Save the current graph entries in backup list
        int i = 0;
        // Stores each dataset's entry list by EnumMap position, which is the order onResume uses
        // to restore them.
        for (LineDataSet mDataSet : dataSetMap.values()) {
            bkupList[i] = mDataSet.getValues();
            i++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Call this before opening the graph settings screen so the coming pause and resume keep the
     * receiver and stream alive.
     */
    public void setShowingGraphviewSettings(boolean state) {
        isShowingGraphViewSettings = true;
    }

    /**
     * Handles connection and report broadcasts; it is registered only between onResume and
     * onPause.
     */
    private BroadcastReceiver graphFragmentGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle mBundle = intent.getExtras();
            mBundle.getString("com.telbevex.sensornode.EXTRA_DEVICE_ADDRESS");
            // When services are discovered the node counts as connected, the disconnected banner
            // is hidden and streaming is requested.
            if ("com.telbevex.sensornode.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                bDeviceConnected = true;
                tvNodeDisconnected.setVisibility(View.GONE);
                mControlCallback.sendCmdStartData(mdevAddress, true);
            } else if ("com.telbevex.sensornode.ACTION_INFO_BATTERY_NODENAME".equals(action)
                    || "com.telbevex.sensornode.ACTION_DATA_RSSI".equals(action)) {
            } else if ("com.telbevex.sensornode.ACTION_SENSOR_DATA_1S_REPORT".equals(action)) {
                // The 1 s report updates pressure, gas and light fields only.
                SensorData mSensorData = mBundle.getParcelable("com.telbevex.sensornode.EXTRA_DATA");
                mLatestSensorData.setPressure(mSensorData.getPressure());
                mLatestSensorData.seteCo2(mSensorData.geteCo2());
                mLatestSensorData.setTvoc(mSensorData.getTvoc());
                mLatestSensorData.setCct(mSensorData.getCct());
                mLatestSensorData.setLightLevel(mSensorData.getLightLevel());
                long curTime = System.currentTimeMillis();
                // The first report of either kind sets time zero, so its own sample is plotted at
                // x = 0.
                if (isStartatZeroSeconds) {
                    zeroTimeMillis = curTime; // Zero x axis when started graph
                    isStartatZeroSeconds = false;
                }
                // Example: a report 90000 ms after zero gets time 90000, which updateGraphDataSets
                // plots at 1.5 minutes.
                mLatestSensorData.setTime(curTime - zeroTimeMillis);
                isDataReceived = true;
                updateSensorData();
            } else if ("com.telbevex.sensornode.ACTION_SENSOR_DATA_5S_REPORT".equals(action)) {
                SensorData mSensorData = mBundle.getParcelable("com.telbevex.sensornode.EXTRA_DATA");
                mLatestSensorData.setPressure(mSensorData.getPressure());
                mLatestSensorData.seteCo2(mSensorData.geteCo2());
                mLatestSensorData.setTvoc(mSensorData.getTvoc());
                mLatestSensorData.setCct(mSensorData.getCct());
                mLatestSensorData.setLightLevel(mSensorData.getLightLevel());
                // The 5 s report also carries compensated temperature, humidity and board
                // temperature.
                mLatestSensorData.setCompTemperature(mSensorData.getCompTemperature());
                mLatestSensorData.setCompHumidity(mSensorData.getCompHumidity());
                mLatestSensorData.setBoardTemperature(mSensorData.getBoardTemperature());
                long curtime = System.currentTimeMillis();
                if (isStartatZeroSeconds) {
                    zeroTimeMillis = curtime; // Zero x axis when started graph
                    isStartatZeroSeconds = false;
                }
                mLatestSensorData.setTime(curtime - zeroTimeMillis);
                isDataReceived = true;
                updateSensorData();
            } else if ("com.telbevex.sensornode.ACTION_DATA_AVAILABLE".equals(action)) {
            } else if ("com.telbevex.sensornode.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Shows the banner; later reports would still update the screen if they arrived.
                bDeviceConnected = false;
                tvNodeDisconnected.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only the temperature unit is updated live; other keys are picked up by readPreferences in
     * onResume.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new
            SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if ("pref_temperature".equals(key)) {
                        temperatureUnit = sharedPreferences.getString(key, getString(R.string.temp_unit_celsius));
                        Log.d(TAG, "Temperature unit " + temperatureUnit);
                    }
                }
            };

    // Holds dataset max, min and minimum range
    private class DataSetRange {
        /**
         * Fixed lower y bound used when autoscaling is off.
         */
        public float min;
        public float max;
        /**
         * Smallest y span allowed when autoscaling; narrower spans are widened evenly around their
         * centre.
         */
        public float rangeMin;

        /**
         * Example: (-20, 50, 2) gives a fixed -20..50 axis, or an autoscaled axis at least 2 units
         * tall.
         */
        public DataSetRange(float min, float max, float rangeMin) {
            this.min = min;
            this.max = max;
            this.rangeMin = rangeMin;
        }
    }

    // Dataset enums
    public enum DATASETS {
        /**
         * Declaration order sets EnumMap iteration order, and so the chart dataset order and the
         * bkupList slot order.
         */
        ENS210_T_F,
        ENS210_T_C,
        ENS210_H,
        AS6200_T_F,
        AS6200_T_C,
        PRESSURE_HG,
        PRESSURE_MBAR,
        AIRQUALITY_ECO2,
        AIRQUALITY_ETVOC,
        LIGHT_LUX,
        LIGHT_CCT
    }

    /**
     * Must run after every dataset field is created, since it stores those references.
     */
    private void populateDatasetMap() {
        // Map the DataSets created
        dataSetMap = new EnumMap<DATASETS, LineDataSet>(DATASETS.class);
        // Enter all enum dataset
        dataSetMap.put(DATASETS.ENS210_T_C, celsiusDataset);
        dataSetMap.put(DATASETS.ENS210_T_F, fahrenheitDataset);
        dataSetMap.put(DATASETS.ENS210_H, humidityDataset);
        dataSetMap.put(DATASETS.AS6200_T_C, as6200celsiusDataset);
        dataSetMap.put(DATASETS.AS6200_T_F, as6200fahrenheitDataset);
        dataSetMap.put(DATASETS.PRESSURE_HG, pressureinHgDataset);
        dataSetMap.put(DATASETS.PRESSURE_MBAR, pressurembarDataset);
        dataSetMap.put(DATASETS.AIRQUALITY_ECO2, eCo2Dataset);
        dataSetMap.put(DATASETS.AIRQUALITY_ETVOC, eTVOCDataset);
        dataSetMap.put(DATASETS.LIGHT_LUX, luxDataset);
        dataSetMap.put(DATASETS.LIGHT_CCT, cctDataset);
        // Limits per dataset: min/max when autoscale is off, with the third value as the minimum
        // autoscaled span.
        dataSetRangeMap = new EnumMap<DATASETS, DataSetRange>(DATASETS.class);
        dataSetRangeMap.put(DATASETS.ENS210_T_C, new DataSetRange(-20.0f, 50.0f, 2.0f));
        dataSetRangeMap.put(DATASETS.ENS210_T_F, new DataSetRange(0.0f, 130.0f, 4.0f));
        dataSetRangeMap.put(DATASETS.ENS210_H, new DataSetRange(0.0f, 100.0f, 2.0f));
        dataSetRangeMap.put(DATASETS.AS6200_T_C, new DataSetRange(-20.0f, 70.0f, 2.0f));
        dataSetRangeMap.put(DATASETS.AS6200_T_F, new DataSetRange(0.0f, 160.0f, 4.0f));
        dataSetRangeMap.put(DATASETS.PRESSURE_HG, new DataSetRange(20.0f, 35.0f, 2.0f));
        dataSetRangeMap.put(DATASETS.PRESSURE_MBAR, new DataSetRange(700f, 1100f, 100f));
        dataSetRangeMap.put(DATASETS.AIRQUALITY_ECO2, new DataSetRange(400f, 1600f, 800f));
        dataSetRangeMap.put(DATASETS.AIRQUALITY_ETVOC, new DataSetRange(0f, 150f, 50f));
        dataSetRangeMap.put(DATASETS.LIGHT_LUX, new DataSetRange(0f, 10000f, 100f));
        // Example: CCT gets a fixed 1000..10000 axis, and chartShowLiveData always uses that fixed
        // axis for cell 5 while CCT is the light type.
        dataSetRangeMap.put(DATASETS.LIGHT_CCT, new DataSetRange(1000f, 10000f, 4000f));
    }


    /**
     * Configures the chart first, then creates the datasets, maps them and hands all eleven to one
     * LineData.
     */
    private void AddDataSetsToGraph() {
        setChartConfiguration();
        // Create all datasets
        celsiusDataset = createSensorDataSet("Ens210_Celsius");
        fahrenheitDataset = createSensorDataSet("ENS210_Fahrenheit");
        humidityDataset = createSensorDataSet("ENS210_Humidity");
        as6200celsiusDataset = createSensorDataSet("AS6200_Celsius");
        as6200fahrenheitDataset = createSensorDataSet("AS6200_FAhrenheit");
        pressureinHgDataset = createSensorDataSet("Pressure_inHg");
        pressurembarDataset = createSensorDataSet("Pressure_mbar");
        eCo2Dataset = createSensorDataSet("AirQuality_eCO2");
        eTVOCDataset = createSensorDataSet("AirQuality_eTVOC");
        luxDataset = createSensorDataSet("Light Level Lux");
        cctDataset = createSensorDataSet("Light CCT");
        // Only the CCT dataset gets a filled area, shaded bottom-to-top with the palette colours
        // at half alpha.
        int[] colors = getActivity().getResources().getIntArray(R.array.temperature_colorPalette);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gd.setAlpha(128);
        cctDataset.setFillDrawable(gd);
        cctDataset.setDrawFilled(true);
        populateDatasetMap();
        // Every dataset is in the chart; which one is seen is controlled only through setVisible.
        List<ILineDataSet> dataSetList = new ArrayList<>(dataSetMap.values());
        LineData lineData = new LineData(dataSetList);
        snDataChart.setData(lineData);
        // At this point the data is empty, so xMax is below the window width and the axis is fixed
        // from 0 to the window width.
        chartScrollToEnd();
    }

    /**
     * Each dataset starts empty and shares one style: a left-axis horizontal bezier line, 4 px
     * wide, with no circles or value labels. In the colour expression & binds tighter than |, so
     * the masked RGB is combined with the 0xF0 alpha byte.
     */
    private LineDataSet createSensorDataSet(String name) {
        LineDataSet dataset = new LineDataSet(null, name);
        // Keep the RGB part of the color and set the alpha to 0xF0
        int lineColor = getResources().getColor(R.color.amsPrimaryBlue) & 0x00FFFFFF | (240 << 24);
        dataset.setValueTextColor(R.color.AmsGray);
        dataset.setDrawValues(false);
        dataset.setDrawCircles(false);
        dataset.setDrawCircleHole(true);
        dataset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataset.setCubicIntensity(0.3f);
        dataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataset.setLineWidth(4f);
        dataset.setColor(lineColor);
        return dataset;
    }

    /**
     * The visible window is fixed at xMaxVisibleDefault minutes and its right edge is kept at the
     * newest x.
     */
    private void chartScrollToEnd() {
        // Scroll to end in chart when zoom level is default
        float max = snDataChart.getData().getXMax();
        // Example with a 5-minute window: xMax 3.2 pins the axis to 0..5; xMax 7 clears the pins,
        // shows a 5-minute range and moves the view to end at 7.
        if (max < xMaxVisibleDefault) {
            snDataChart.getXAxis().setAxisMinimum(0);
            snDataChart.getXAxis().setAxisMaximum(xMaxVisibleDefault);
        } else {
            snDataChart.getXAxis().resetAxisMaximum();
            snDataChart.getXAxis().resetAxisMinimum();
            snDataChart.setVisibleXRange(xMaxVisibleDefault, xMaxVisibleDefault);
            snDataChart.moveViewToX(max);
        }
        snDataChart.invalidate();
    }

    /**
     * Picks the x-axis step and label count in minutes for a window length in minutes.
     */
    private void setChartXaxisGridCount(int xRange) {
        int labelCount = 5;
        float granularity;
        switch (xRange) {
            case 1:
                granularity = 0.25f;
                break;
            case 5:
                granularity = 1f;
                break;
            case 10:
                granularity = 2f;
                break;
            case 20:
                granularity = 5f;
                labelCount = 6;
                break;
            case 30:
                granularity = 5f;
                labelCount = 7;
                break;
            default:
                // Integer division before the float conversion: 60 gives 60/5 = 12, 7 gives 1, and
                // 3 gives 0.
                granularity = xRange / labelCount;
                break;
        }
        snDataChart.getXAxis().setGranularity(granularity);
        snDataChart.getXAxis().setLabelCount(labelCount);
    }

    /**
     * Adds one ENS210 temperature sample to both temperature datasets and, while live, shows the
     * dataset for the current unit with its y axis set.
     */
    private void addTemperatureValToGraph(long time, int ens210Temp) {
        float celsius = UnitHelper.ens210ToCelsius(ens210Temp);
        float fahrenheit = UnitHelper.celsiusToFahrenheit(celsius);
        float timeX = (float) time / (1000 * 60);
        Entry eCelsius = new Entry(timeX, celsius);
        Entry eFahrenheit = new Entry(timeX, fahrenheit);
        // The entries are built first, but nothing is added until the datasets exist and a report
        // has arrived.
        if (!isDatasetReady) return;
        if (!isDataReceived) return;
        AddEntryToDataset(celsiusDataset, eCelsius);
        AddEntryToDataset(fahrenheitDataset, eFahrenheit);
        if (bLiveScrolling == true) {
            LineData data = snDataChart.getData();
            data.notifyDataChanged(); // let the data know a dataSet changed
            snDataChart.notifyDataSetChanged(); // let the chart know it's data changed
            LineDataSet dataset = celsiusDataset;
            // Fixed Celsius limits; for Fahrenheit they are converted and rounded outward with
            // floor and ceil.
            float min = 25.5f;
            float max = 35.5f;
            if (temperatureUnit.equals(getString(R.string.temp_unit_fahrenheit))) {
                dataset = fahrenheitDataset;
                celsiusDataset.setVisible(false);
                fahrenheitDataset.setVisible(true);
                min = (float) Math.floor(UnitHelper.celsiusToFahrenheit(min));
                max = (float) Math.ceil(UnitHelper.celsiusToFahrenheit(max));
            } else {
                fahrenheitDataset.setVisible(false);
                celsiusDataset.setVisible(true);
            }
            // Autoscale pads the data span by 10% each side and widens it to at least 1 degree,
            // for example a flat 21.0 becomes 20.5..21.5.
            if (yAxisautoScale) {
                float rangeMin = 1;
                min = dataset.getYMin();
                max = dataset.getYMax();
                // Increase range by 10%
                float rangePercentage = (max - min) * 0.1f;
                min -= rangePercentage;
                max += rangePercentage;
                float range = max - min;
                if (range < rangeMin) {
                    float rangediff = rangeMin - range;
                    min -= rangediff / 2;
                    max += rangediff / 2;
                }
                YAxis yaxisL = snDataChart.getAxis(YAxis.AxisDependency.LEFT);
                yaxisL.setAxisMinimum(min);
                yaxisL.setAxisMaximum(max);
            } else {
                YAxis yaxisL = snDataChart.getAxis(YAxis.AxisDependency.LEFT);
                yaxisL.setAxisMinimum(min);
                yaxisL.setAxisMaximum(max);
            }
            chartScrollToEnd();
        }
    }

    /**
     * Null datasets or entries are ignored; otherwise the oldest entry is removed before appending
     * once the count exceeds the cap.
     */
    private void AddEntryToDataset(LineDataSet dataset, Entry e) {
        if (dataset == null || e == null) return;
        if (dataset.getEntryCount() > maxDataEntryCount) {
            dataset.removeFirst();
        }
        dataset.addEntry(e);
    }

    /**
     * Sets up the chart once: x-only scaling, dragging and no highlighting. Gestures go to
     * GraphLineChartGestureListener and x labels go through TimeAxisFormatter.
     */
    private void setChartConfiguration() {
        snDataChart.setDragEnabled(true);
        snDataChart.setDragDecelerationEnabled(false);
        // General scaling is off but x scaling is on, so the user can zoom the time axis while y
        // stays under code control.
        snDataChart.setScaleEnabled(false);
        snDataChart.setScaleXEnabled(true);
        snDataChart.setPinchZoom(false);
        snDataChart.setDoubleTapToZoomEnabled(false);
        snDataChart.setHighlightPerDragEnabled(false);
        snDataChart.setHighlightPerTapEnabled(false);
        snDataChart.setDrawBorders(true);
        Description desc = new Description();
        desc.setText("");
        snDataChart.setDescription(desc);
        snDataChart.setOnChartGestureListener(new GraphLineChartGestureListener());
        // Separate from the explicit limits set below and in chartShowLiveData.
        snDataChart.setAutoScaleMinMaxEnabled(true);
        Legend legend = snDataChart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setDrawInside(true);
        legend.setEnabled(false);
        XAxis xAxis = snDataChart.getXAxis();
        YAxis yAxisL = snDataChart.getAxisLeft();
        YAxis yAxisR = snDataChart.getAxisRight();
        yAxisL.setDrawAxisLine(true);
        yAxisL.setDrawLabels(true);
        yAxisL.setDrawZeroLine(true);
        // Initial y limits only; chartShowLiveData replaces them for the selected dataset.
        yAxisL.setAxisMaximum(35.5f);
        yAxisL.setAxisMinimum(25.5f);
        yAxisL.setGranularity(0.3f);
        yAxisL.setDrawGridLines(true);
        yAxisR.setDrawGridLines(false);
        yAxisR.setDrawAxisLine(true);
        yAxisR.setDrawLabels(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        // Uses the width read in onCreate, so the empty chart starts as a 0..width window.
        xAxis.setAxisMaximum(xMaxVisibleDefault);
        xAxis.setGranularityEnabled(true);
        xAxis.setLabelCount(6, true);
        xAxis.setGranularity(xGranularity);
        xAxis.setDrawAxisLine(true);
        xAxis.setValueFormatter(new TimeAxisFormatter());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rescales the left y axis for the selected cell's dataset and scrolls to the end; it does
     * nothing while the user is looking at older data.
     */
    private void chartShowLiveData() {
        if (bLiveScrolling == true) {
            int position = gridAdapter.getSelectedPosition();
            LineDataSet dataSet = preferredDataSet[position];
            float min = preferredDataSetRange[position].min;
            float max = preferredDataSetRange[position].max;
            float rangeMin = preferredDataSetRange[position].rangeMin;
            boolean autoscale = yAxisautoScale;
            // If CCT is set, autoscale is not required
            if (ambientLightType.equals(getString(R.string.ambient_light_type_cct))) {
                if (position == 5) {
                    autoscale = false;
                }
            }
            // Example with humidity (rangeMin 2): data 40..50 is padded to 39..51; a flat 45..45
            // has span 0 and is widened to 44..46.
            if (autoscale == true) {
                min = dataSet.getYMin();
                max = dataSet.getYMax();
                // Increase max and min by 10%
                float rangePercentage = (max - min) * 0.1f;
                min -= rangePercentage;
                max += rangePercentage;
                float range = max - min;
                if (range < rangeMin) {
                    float rangeDiff = rangeMin - range;
                    min -= rangeDiff / 2;
                    max += rangeDiff / 2;
                }
                YAxis yAxisL = snDataChart.getAxisLeft();
                yAxisL.setAxisMinimum(min);
                yAxisL.setAxisMaximum(max);
            } else {
                YAxis yAxisL = snDataChart.getAxisLeft();
                yAxisL.setAxisMinimum(min);
                yAxisL.setAxisMaximum(max);
            }
            // The data and the chart must both be told of the new entries before the x max used by
            // chartScrollToEnd is current.
            LineData data = snDataChart.getData();
            data.notifyDataChanged(); // let the data know a dataSet changed
            snDataChart.notifyDataSetChanged(); // let the chart know it's data changed
            chartScrollToEnd(); // To show scrolling
        }
    }

    /**
     * Fills preferredDataSet and preferredDataSetRange for cells 0..5 from the unit and type
     * preferences, relabels the cells, and hides the unused dataset of each pair.
     */
    private void updateSensorDataPreferred() {
        // Temp
        if (temperatureUnit.equals(getString(R.string.temp_unit_fahrenheit))) {
            gridAdapter.setItemDescription(0, "Temperature ( \u00B0F )");
            gridAdapter.setItemDescription(3, "Board Temp ( \u00B0F )");
            preferredDataSet[0] = dataSetMap.get(DATASETS.ENS210_T_F);
            preferredDataSet[3] = dataSetMap.get(DATASETS.AS6200_T_F);
            preferredDataSetRange[0] = dataSetRangeMap.get(DATASETS.ENS210_T_F);
            preferredDataSetRange[3] = dataSetRangeMap.get(DATASETS.AS6200_T_F);
            dataSetMap.get(DATASETS.ENS210_T_C).setVisible(false);
            dataSetMap.get(DATASETS.AS6200_T_C).setVisible(false);
        } else {
            gridAdapter.setItemDescription(0, "Temperature ( \u00B0C )");
            gridAdapter.setItemDescription(3, "Board Temp ( \u00B0C )");
            preferredDataSet[0] = dataSetMap.get(DATASETS.ENS210_T_C);
            preferredDataSet[3] = dataSetMap.get(DATASETS.AS6200_T_C);
            preferredDataSetRange[0] = dataSetRangeMap.get(DATASETS.ENS210_T_C);
            preferredDataSetRange[3] = dataSetRangeMap.get(DATASETS.AS6200_T_C);
            dataSetMap.get(DATASETS.ENS210_T_F).setVisible(false);
            dataSetMap.get(DATASETS.AS6200_T_F).setVisible(false);
        }
        // Humidity has no alternate unit, so cell 1 always maps to the same dataset.
        preferredDataSet[1] = dataSetMap.get(DATASETS.ENS210_H);
        preferredDataSetRange[1] = dataSetRangeMap.get(DATASETS.ENS210_H);
        // Pressure
        if (pressureUnit.equals(getString(R.string.pressure_unit_mbar))) {
            gridAdapter.setItemDescription(2, "Pressure ( mBar )");
            preferredDataSet[2] = dataSetMap.get(DATASETS.PRESSURE_MBAR);
            preferredDataSetRange[2] = dataSetRangeMap.get(DATASETS.PRESSURE_MBAR);
            dataSetMap.get(DATASETS.PRESSURE_HG).setVisible(false);
        } else {
            gridAdapter.setItemDescription(2, "Pressure ( inHg )");
            preferredDataSet[2] = dataSetMap.get(DATASETS.PRESSURE_HG);
            preferredDataSetRange[2] = dataSetRangeMap.get(DATASETS.PRESSURE_HG);
            dataSetMap.get(DATASETS.PRESSURE_MBAR).setVisible(false);
        }
        // Gas
        if (gasType.equals(getString(R.string.gas_type_eCo2))) {
            gridAdapter.setItemDescription(4, "eCO2 ( ppm )");
            preferredDataSet[4] = dataSetMap.get(DATASETS.AIRQUALITY_ECO2);
            preferredDataSetRange[4] = dataSetRangeMap.get(DATASETS.AIRQUALITY_ECO2);
            dataSetMap.get(DATASETS.AIRQUALITY_ETVOC).setVisible(false);
        } else {
            gridAdapter.setItemDescription(4, "eTVOC ( ppb )");
            preferredDataSet[4] = dataSetMap.get(DATASETS.AIRQUALITY_ETVOC);
            preferredDataSetRange[4] = dataSetRangeMap.get(DATASETS.AIRQUALITY_ETVOC);
            dataSetMap.get(DATASETS.AIRQUALITY_ECO2).setVisible(false);
        }
        // Ambient Light
        if (ambientLightType.equals(getString(R.string.ambient_light_type_cct))) {
            gridAdapter.setItemDescription(5, "Color Temp ( K )");
            preferredDataSet[5] = dataSetMap.get(DATASETS.LIGHT_CCT);
            preferredDataSetRange[5] = dataSetRangeMap.get(DATASETS.LIGHT_CCT);
            dataSetMap.get(DATASETS.LIGHT_LUX).setVisible(false);
        } else {
            gridAdapter.setItemDescription(5, "Light Level ( lux )");
            preferredDataSet[5] = dataSetMap.get(DATASETS.LIGHT_LUX);
            preferredDataSetRange[5] = dataSetRangeMap.get(DATASETS.LIGHT_LUX);
            dataSetMap.get(DATASETS.LIGHT_CCT).setVisible(false);
        }
    }

    /**
     * Converts one report into all eleven chart values and appends them at the same x, so every
     * dataset has the same time points.
     */
    private void updateGraphDataSets(SensorData sensorData) {
        long time = sensorData.getTime();
        if (!isDatasetReady) return;
        if (!isDataReceived) return;
        // Only newer samples are plotted; the time == 0 case lets the first sample through, for
        // example after pause and resume when mLastEntryInChart is already 0.
        if (mLastEntryInChart < time || time == 0) {
            float ens210_tc = UnitHelper.ens210ToCelsius(sensorData.getCompTemperature());
            float ens210_tf = UnitHelper.celsiusToFahrenheit(ens210_tc);
            // The raw humidity is divided by 512, so a raw 21504 plots as 42.0.
            float humidity = sensorData.getCompHumidity() / 512.0f;
            float as6200_tc = UnitHelper.as6200ToCelsius(sensorData.getBoardTemperature());
            float as6200_tf = UnitHelper.celsiusToFahrenheit(as6200_tc);
            float pressure_mbar = UnitHelper.pressureTomBar(sensorData.getPressure());
            float pressure_inhg = UnitHelper.pressureToinHg(sensorData.getPressure());
            int eCo2 = sensorData.geteCo2();
            int eTVOC = sensorData.getTvoc();
            int cct = sensorData.getCct();
            int lLevel = sensorData.getLightLevel();
            // Milliseconds become minutes: 150000 ms plots at x = 2.5.
            float timeX = (float) time / (1000 * 60);
            AddEntryToDataset(celsiusDataset, new Entry(timeX, ens210_tc));
            AddEntryToDataset(fahrenheitDataset, new Entry(timeX, ens210_tf));
            AddEntryToDataset(humidityDataset, new Entry(timeX, humidity));
            AddEntryToDataset(as6200celsiusDataset, new Entry(timeX, as6200_tc));
            AddEntryToDataset(as6200fahrenheitDataset, new Entry(timeX, as6200_tf));
            AddEntryToDataset(pressurembarDataset, new Entry(timeX, pressure_mbar));
            AddEntryToDataset(pressureinHgDataset, new Entry(timeX, pressure_inhg));
            AddEntryToDataset(eTVOCDataset, new Entry(timeX, eTVOC));
            AddEntryToDataset(eCo2Dataset, new Entry(timeX, eCo2));
            AddEntryToDataset(luxDataset, new Entry(timeX, lLevel));
            AddEntryToDataset(cctDataset, new Entry(timeX, cct));
            // Both datasets of each unit pair keep receiving entries, so switching units later
            // still shows a full history.
            mLastEntryInChart = time;
        }
    }

    /**
     * Refreshes the grid text from mLatestSensorData using the current units, then updates the
     * chart from the same data; only the receiver calls it.
     */
    private void updateSensorData() {
        if (temperatureUnit.equals(getString(R.string.temp_unit_fahrenheit))) {
            float compTemp = UnitHelper.ens210ToFahrenheit(mLatestSensorData.getCompTemperature());
            float boardTemp = UnitHelper.as6200ToFahrenheit(mLatestSensorData.getBoardTemperature());
            // Temperatures are shown with one decimal place, for example "23.7".
            gridAdapter.setItem(0, String.format("%.1f", compTemp));
            gridAdapter.setItem(3, String.format("%.1f", (boardTemp)));
        } else {
            float compTemp = UnitHelper.ens210ToCelsius(mLatestSensorData.getCompTemperature());
            float boardTemp = UnitHelper.as6200ToCelsius(mLatestSensorData.getBoardTemperature());
            gridAdapter.setItem(0, String.format("%.1f", compTemp));
            gridAdapter.setItem(3, String.format("%.1f", (boardTemp)));
        }
        float compHumidity = mLatestSensorData.getCompHumidity() / 512.0f;
        // The cast truncates: 42.9 shows as "42".
        gridAdapter.setItem(1, String.format("%d", (int) compHumidity));
        if (pressureUnit.equals(getString(R.string.pressure_unit_mbar))) {
            float pressure = UnitHelper.pressureTomBar(mLatestSensorData.getPressure());
            gridAdapter.setItem(2, String.format("%d", (int) pressure));
        } else {
            float pressure = UnitHelper.pressureToinHg(mLatestSensorData.getPressure());
            // inHg keeps two decimals because its values are small, while mbar is shown as a whole
            // number.
            gridAdapter.setItem(2, String.format("%.2f", pressure));
        }
        if (gasType.equals(getString(R.string.gas_type_eCo2))) {
            int eCo2 = mLatestSensorData.geteCo2();
            gridAdapter.setItem(4, String.format("%d", eCo2));
        } else {
            int eTVOC = mLatestSensorData.getTvoc();
            gridAdapter.setItem(4, String.format("%d", eTVOC));
        }
        if (ambientLightType.equals(getString(R.string.ambient_light_type_cct))) {
            int cct = mLatestSensorData.getCct();
            gridAdapter.setItem(5, String.format("%d", cct));
        } else {
            int lLevel = mLatestSensorData.getLightLevel();
            gridAdapter.setItem(5, String.format("%d", lLevel));
        }
        // Redraws the grid, then appends to the chart and rescales it; updateGraphDataSets ignores
        // a report whose time is not newer.
        gridAdapter.notifyDataSetChanged();
        updateGraphDataSets(mLatestSensorData);
        chartShowLiveData();
    }

    /**
     * Turns an x value in minutes into a label of whole minutes, or minutes and seconds.
     */
    private class TimeAxisFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            String timeString;
            // Axis values are in minutes
            int timeInSeconds = (int) (60 * value);
            // Example: 2.0 gives 120 s, shown as "2min"; 1.5 gives 90 s, shown as "1:30min". The
            // seconds are not zero-padded.
            if (timeInSeconds % 60 == 0) {
                timeString = String.format("%dmin", timeInSeconds / 60);
            } else {
                timeString = String.format("%d:%dmin", timeInSeconds / 60, timeInSeconds % 60);
            }
            return timeString;
        }
    }

    /**
     * Visible x edges saved when a drag ends away from the newest data; mDragAxisMax starts as the
     * default window width.
     */
    float mDragAxisMax;
    float mDragAxisMin;

    /**
     * Switches live scrolling off while the user drags and decides at the end of the drag whether
     * to switch it back on.
     */
    private class GraphLineChartGestureListener implements OnChartGestureListener {
        public GraphLineChartGestureListener() {
        }

        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            // Only the end of a drag changes the live state; flings, scales and taps are ignored.
            if (lastPerformedGesture == ChartTouchListener.ChartGesture.DRAG) {
                float axisMax = snDataChart.getHighestVisibleX();
                float axisMin = snDataChart.getLowestVisibleX();
                // The Celsius dataset's x max stands for every dataset, since all of them get
                // entries at the same times.
                float dataMax = celsiusDataset.getXMax();
                // If the visible right edge ends more than 1/12 minute (5 s) before the newest
                // data, the view stays where the user left it; otherwise live scrolling resumes.
                if ((axisMax + (1f / 12)) < dataMax) {
                    bLiveScrolling = false;
                    mDragAxisMax = axisMax;
                    mDragAxisMin = axisMin;
                } else {
                    bLiveScrolling = true;
                }
                bDragStart = false;
                Log.i("Chart Gesture", me.getAction() + " Drag End  " + mDragAxisMax);
            }
        }

        @Override
        public void onChartLongPressed(MotionEvent me) {
        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {
        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {
        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        }

        /**
         * Any translation stops live scrolling straight away and clears the pinned x limits, so
         * chartShowLiveData stops moving the view during the drag.
         */
        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            float axisMax = snDataChart.getHighestVisibleX();
            bLiveScrolling = false;
            bDragStart = true;
            snDataChart.getXAxis().resetAxisMinimum();
            snDataChart.getXAxis().resetAxisMaximum();
            Log.i("Chart Gesture", me.getAction() + " Drag motion  " + axisMax);
        }
    }
}

/*
 * Shows an interactive guide to five sensors. A pie chart has one equal slice per sensor, and four
 * checkable tabs choose which detail list (package, electrical parameters, applications, features)
 * fills the list below it. onCreate builds the SensorInfo list and the pie data set from
 * resources, then onCreateView binds the views, wires the listeners and attaches the chart data
 * and list adapter, so it relies on onCreate having run first. Selecting a slice, tapping a tab
 * with a slice highlighted, or releasing a rotate gesture all end in updateSensorPieRotation. It
 * spins the chosen slice's centre to the pointer angle of the chosen tab and refreshes the detail
 * panel. mSelectedDescriptionIndex is the shared state that ties the tab, the pointer angle and
 * the detail list together.
 */
package com.telbevex.sensornode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.sensornode.R;
import com.telbevex.sensornode.data.SensorInfo;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be attached to a context that implements IControlCallback; onAttach rejects any other host.
 */
public class AppGuideFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Fragment information
     */
    public static final String FRAGMENT_TAG = "App Guide Fragment";

    /**
     * Parameters
     */
    private String mParam1;
    private String mParam2;

    @BindView(R.id.pie_chart)
    PieChart pieChart;
    @BindView(R.id.sensor_info_selection_features)
    CheckedTextView tvSelectionFeatures;
    @BindView(R.id.sensor_info_selection_applications)
    CheckedTextView tvSelectionApplications;
    @BindView(R.id.sensor_info_selection_package)
    CheckedTextView tvSelectionPackage;
    @BindView(R.id.sensor_info_selection_parameters)
    CheckedTextView tvSelectionParameters;
    @BindView(R.id.sensor_info_selected_header)
    TextView tvSelectedHeader;
    @BindView(R.id.sensor_info_selected_name)
    TextView tvSelectedName;
    @BindView(R.id.sensor_info_selected_image)
    ImageView ivSelectedImage;
    @BindView(R.id.sensor_info_description_list)
    ListView sensorDescriptionListView;

    IControlCallback mControlCallback;

    /**
     * Selects both the detail list shown and the pointer angle a selected slice is spun to: 0
     * package, 1 electrical parameters, 2 applications, 3 features. It starts at 3 to match the
     * features tab being checked first.
     */
    int mSelectedDescriptionIndex = 3;

    /**
     * Pointer target angles in degrees, indexed like mSelectedDescriptionIndex, so features (3)
     * spins a slice to 315 and package (0) to 45; the rotate handler snaps to the nearest of
     * these.
     */
    float pointerAngles[] = {45,135,225,315};
    PieDataSet pieDataSet;
    /**
     * An index in this list equals the pie entry index and the Highlight x value, so the order in
     * which populateSensorInfoList adds sensors is the order of the slices and their colors.
     */
    ArrayList<SensorInfo> sensorInfos = new ArrayList<>(5);
    /**
     * Initial adapter contents only: the list starts hidden and setListItems replaces these on the
     * first real selection.
     */
    String[] descriptionArray;
    SensorDescriptionAdapter listAdapter;

    public AppGuideFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle, which onCreate reads back; arguments set here
     * are kept when the system recreates the fragment, unlike constructor parameters.
     */
    public static AppGuideFragment newInstance(String param1, String param2) {
        AppGuideFragment fragment = new AppGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Must run before the loop below, which makes one slice per SensorInfo in list order.
        populateSensorInfoList();

        List<PieEntry> entries = new ArrayList<>();

        for(SensorInfo s:sensorInfos){
            // Every slice has weight 1, so the five slices each span 72 degrees.
            entries.add(new PieEntry(1f, s.getSensorName()));
        }

        pieDataSet = new PieDataSet(entries, "Sensor Node");
// Show No value on Pie
        pieDataSet.setDrawValues(false);
        // Colors are applied to slices in entry order, so these five line up with the five sensors
        // in the order they were added.
        pieDataSet.setColors(getResources().getColor(R.color.pie1),
                getResources().getColor(R.color.pie2),
                getResources().getColor(R.color.pie3),
                getResources().getColor(R.color.pie4),
                getResources().getColor(R.color.pie5));
        pieDataSet.setSliceSpace(2f);
        // A highlighted slice is drawn pushed 12 dp out from the centre.
        pieDataSet.setSelectionShift(12);
        pieDataSet.setHighLightColor(getResources().getColor(R.color.colorAmsBlue60));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_app_guide, container, false);
        ButterKnife.bind(this, v);

        // Needs the views bound above. With both indices negative it shows the placeholder and
        // hides the image and list, and it does not touch listAdapter, which is still null here.
        updateSensorDescription(-1, -1);
        // Reset in case the view is recreated after another tab was chosen, so the checked tab and
        // the pointer index start in step.
        mSelectedDescriptionIndex = 3;
        tvSelectionFeatures.setChecked(true);
        tvSelectionFeatures.setOnClickListener(this);
        tvSelectionApplications.setOnClickListener(this);
        tvSelectionPackage.setOnClickListener(this);
        tvSelectionParameters.setOnClickListener(this);

        PieData data = new PieData(pieDataSet);
        pieChart.setEntryLabelColor(getResources().getColor(R.color.AmsGray));
        pieChart.setData(data);
        pieChart.getCenter();
        pieChart.getCircleBox();

        Description desc = new Description();
        desc.setText("");
        pieChart.setDescription(desc);
        pieChart.setDrawCenterText(false);
        pieChart.setCenterText("Select a Sensor");
        Legend l= pieChart.getLegend();

        l.setEnabled(false);

        pieChart.setRotationEnabled(true);
        pieChart.setOnChartGestureListener(new SensorPieChartGestureListener());
        // With deceleration off, the chart stops turning when the finger lifts, so the gesture-end
        // handler works from the final angle.
        pieChart.setDragDecelerationEnabled(false);
        pieChart.invalidate();

        // Tapping a slice keeps the current tab and spins that slice to the tab's pointer angle
        // over 1000 ms while showing its details; tapping away restores the placeholder.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                pieChart.setCenterText(pe.getLabel());
                updateSensorPieRotation(mSelectedDescriptionIndex, h, 1000);
            }

            @Override
            public void onNothingSelected() {
                pieChart.setCenterText("Select a Sensor");
                updateSensorDescription(-1, -1);
            }
        });

        descriptionArray = new String[] {"Android List View",
                "Adapter implementation","Simple List View In Android",
                "Create List View Android"
        };
        // The adapter must exist before any selection, because updateSensorDescription hands each
        // sensor's arrays to it.
        listAdapter = new SensorDescriptionAdapter(getContext(), descriptionArray);
        sensorDescriptionListView.setAdapter(listAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mControlCallback is set in onAttach, which runs before onResume.
        mControlCallback.setActionbarTitle("App Guide");
    }

    @Override
    public void onAttach(Context context) {
        // Fails at attach time, so the callback is never missing when onResume uses it.
        if (!(context instanceof IControlCallback)){
            throw new RuntimeException(context.toString() + " must implement IControlCallback");
        }
        mControlCallback = (IControlCallback) context;
        super.onAttach(context);
    }

    /**
     * Loads each sensor's four string arrays and image from resources. The add calls at the end,
     * not the creation order, decide each sensor's slice position.
     */
    private void populateSensorInfoList() {
        getResources().getStringArray(R.array.devices_names);
        SensorInfo ens210 = new SensorInfo("ENS210"),
                ens210p = new SensorInfo("ENS210P"),
                ccs811 = new SensorInfo("CCS811"),
                tcs3400 = new SensorInfo("TCS3400"),
                as6200 = new SensorInfo("AS6200");

        ens210.setSensorFeatures(getResources().getStringArray(R.array.ens210_features));
        ens210.setSensorPackageInfo(getResources().getStringArray(R.array.ens210_package));
        ens210.setSensorElectricalParameters(getResources().getStringArray(R.array.ens210_electrical));
        ens210.setSensorApplications(getResources().getStringArray(R.array.ens210_applications));
        ens210.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_ens210));

        ens210p.setSensorFeatures(getResources().getStringArray(R.array.ens210p_features));
        ens210p.setSensorPackageInfo(getResources().getStringArray(R.array.ens210p_package));
        ens210p.setSensorElectricalParameters(getResources().getStringArray(R.array.ens210p_electrical));
        ens210p.setSensorApplications(getResources().getStringArray(R.array.ens210p_applications));
        ens210p.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_ens210p));

        ccs811.setSensorFeatures(getResources().getStringArray(R.array.ccs811_features));
        ccs811.setSensorPackageInfo(getResources().getStringArray(R.array.ccs811_package));
        ccs811.setSensorElectricalParameters(getResources().getStringArray(R.array.ccs811_electrical));
        ccs811.setSensorApplications(getResources().getStringArray(R.array.ccs811_applications));
        ccs811.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_ccs811));

        tcs3400.setSensorFeatures(getResources().getStringArray(R.array.tcs3400_features));
        tcs3400.setSensorPackageInfo(getResources().getStringArray(R.array.tcs3400_package));
        tcs3400.setSensorElectricalParameters(getResources().getStringArray(R.array.tcs3400_electrical));
        tcs3400.setSensorApplications(getResources().getStringArray(R.array.tcs3400_applications));
        tcs3400.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_tcs3400));

        as6200.setSensorFeatures(getResources().getStringArray(R.array.as6200_features));
        as6200.setSensorPackageInfo(getResources().getStringArray(R.array.as6200_package));
        as6200.setSensorElectricalParameters(getResources().getStringArray(R.array.as6200_electrical));
        as6200.setSensorApplications(getResources().getStringArray(R.array.as6200_applications));
        as6200.setSensorImage(getResources().getDrawable(R.drawable.ic_sensor_img_as6200));

        sensorInfos.add(ens210);
        sensorInfos.add(ccs811);
        sensorInfos.add(ens210p);
        sensorInfos.add(tcs3400);
        sensorInfos.add(as6200);
    }

    @Override
    public void onClick(View v) {
        // Only the four tabs are handled; the switch maps each tab to its description index, which
        // also indexes pointerAngles.
        if((v.getId() == R.id.sensor_info_selection_features)
                || (v.getId() == R.id.sensor_info_selection_applications)
                || (v.getId() == R.id.sensor_info_selection_parameters)
                || (v.getId() == R.id.sensor_info_selection_package)) {
            switch (v.getId()){
                case R.id.sensor_info_selection_features:
                    mSelectedDescriptionIndex = 3;
                    break;
                case R.id.sensor_info_selection_applications:
                    mSelectedDescriptionIndex = 2;
                    break;
                case R.id.sensor_info_selection_package:
                    mSelectedDescriptionIndex = 0;
                    break;
                case R.id.sensor_info_selection_parameters:
                    mSelectedDescriptionIndex = 1;
                    break;
                default:
                    break;
            }
            // The first highlight gives the selected sensor. Without one there is no slice to
            // spin, so the panel shows the placeholder and the new index waits for the next slice
            // selection.
            Highlight pieHighlights[] = pieChart.getHighlighted();
            if(pieHighlights != null && pieHighlights.length > 0) {
                Highlight h = pieHighlights[0];
                updateSensorPieRotation(mSelectedDescriptionIndex, h, 1000);
            }
            else {
                updateSensorDescription(-1, -1);
            }
        }
    }

    /**
     * sensorIndx indexes sensorInfos and descriptionIndx uses the 0-3 mapping; if either is
     * negative the placeholder is shown. An out-of-range sensorIndx makes get throw, and a
     * descriptionIndx above 3 leaves every tab unchecked and the list unchanged.
     */
    private void updateSensorDescription(int sensorIndx, int descriptionIndx){
        if((sensorIndx >= 0) && (descriptionIndx >= 0)){
            SensorInfo sinfo = sensorInfos.get(sensorIndx);
        // Set Header and Image
            tvSelectedName.setText(sinfo.getSensorName());
            // Once a sensor is chosen, its image takes the place of the name text.
            tvSelectedName.setVisibility(View.GONE);
            ivSelectedImage.setVisibility(View.VISIBLE);
            sensorDescriptionListView.setVisibility(View.VISIBLE);
            ivSelectedImage.setImageDrawable(sinfo.getSensorImage());
        // Set the List Description Items
            tvSelectionFeatures.setChecked(false);
            tvSelectionApplications.setChecked(false);
            tvSelectionParameters.setChecked(false);
            tvSelectionPackage.setChecked(false);
            switch (descriptionIndx){
                case 0:
                    tvSelectionPackage.setChecked(true);
                    tvSelectedHeader.setText("Package Information");
                    listAdapter.setListItems(sinfo.getSensorPackageInfo());
                    break;
                case 1:
                    tvSelectionParameters.setChecked(true);
                    tvSelectedHeader.setText("Electrical Parameters");
                    listAdapter.setListItems(sinfo.getSensorElectricalParameters());
                    break;
                case 2:
                    tvSelectionApplications.setChecked(true);
                    tvSelectedHeader.setText("Applications");
                    listAdapter.setListItems(sinfo.getSensorApplications());
                    break;
                case 3:
                    tvSelectionFeatures.setChecked(true);
                    tvSelectedHeader.setText("Features");
                    listAdapter.setListItems(sinfo.getSensorFeatures());
                    break;
                default:
                    break;
            }
        }
        else {
            tvSelectedHeader.setText("Please Select Description Info");
            tvSelectedName.setText("Select Sensor");
            tvSelectedName.setVisibility(View.VISIBLE);
            ivSelectedImage.setVisibility(View.GONE);
            sensorDescriptionListView.setVisibility(View.GONE);
        }
    }

    /**
     * Feeds an array of strings to the description ListView, one row per string. setListItems
     * swaps the whole array in and asks the list to redraw.
     */
    public class SensorDescriptionAdapter extends BaseAdapter {
        private Context mContext;
        private String sensorDescription[];

        public SensorDescriptionAdapter(Context context, String[] desc) {
            mContext = context;
            sensorDescription = desc;
        }

        @Override
        public int getCount() {
            // The array must be non-null, or this throws when the list asks for its size.
            return sensorDescription.length;
        }

        public void setListItems(String[] description){
            sensorDescription = description;
            // Without this call the ListView keeps showing the old count and rows.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return sensorDescription[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the row's text view in the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder{
            TextView tvSensorDataDesc;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid = convertView;
            ViewHolder vh;
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null convertView means no recycled row is available, so one is inflated and given
            // a holder; otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                grid = inflater.inflate(R.layout.layout_pie_description_list_item, parent, false);
                vh = new ViewHolder();
                vh.tvSensorDataDesc = grid.findViewById(R.id.pie_description_text_line);
                grid.setTag(vh);
            } else {
                vh = (ViewHolder)grid.getTag();
            }
            vh.tvSensorDataDesc.setText(sensorDescription[position]);
            return grid;
        }
    }

    /**
     * Only onChartGestureEnd acts; the other callbacks exist to satisfy the interface and do
     * nothing.
     */
    private class SensorPieChartGestureListener implements OnChartGestureListener{

        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) { }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            Highlight[] pieHighlights = pieChart.getHighlighted();
            if(pieHighlights != null && pieHighlights.length > 0) {
                Highlight h = pieHighlights[0];
                // Only rotate gestures are snapped; taps reach the value-selected listener
                // instead.
                if(lastPerformedGesture == ChartTouchListener.ChartGesture.ROTATE){
                    // For a pie highlight, x is the entry index, which matches the sensorInfos
                    // index.
                    int sensorIndex = (int) h.getX();
                    float curAngle = getCurrentDisplayAngle(sensorIndex);
                    int minPointerAngleIndex = 0;
                    // Picks the pointer angle closest to the slice centre by plain absolute
                    // difference, and ties keep the lower index. Example: a centre at 100 is 55
                    // from 45 and 35 from 135, so index 1 (electrical parameters) wins.
                    for(int i=1; i<pointerAngles.length; i++){
                        if(Math.abs(curAngle - pointerAngles[i])< Math.abs(curAngle - pointerAngles[minPointerAngleIndex])){
                            minPointerAngleIndex = i;
                        }
                    }

                    if(mSelectedDescriptionIndex != minPointerAngleIndex){
                        mSelectedDescriptionIndex = minPointerAngleIndex;
                    }
                    // When the finger lifts, the slice animates onto the pointer over 500 ms; for
                    // other end events, only the details are updated, without spinning.
                    if(me.getAction() == MotionEvent.ACTION_UP) {
                        updateSensorPieRotation(mSelectedDescriptionIndex, h, 500);
                    }
                    else {
                        updateSensorDescription(sensorIndex, mSelectedDescriptionIndex);
                    }
                }
            }
        }

        @Override
        public void onChartLongPressed(MotionEvent me) { }

        @Override
        public void onChartDoubleTapped(MotionEvent me) { }

        @Override
        public void onChartSingleTapped(MotionEvent me) { }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) { }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) { }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) { }
    }

    /**
     * Returns the on-screen angle of the slice's centre line: the slice's end angle minus half its
     * width, plus the chart rotation, modulo 360. With five 72-degree slices, index 1 ends at 144
     * and its centre is at 108; at rotation 270 this gives 378 % 360 = 18.
     */
    private float getCurrentDisplayAngle(int sensorIndex) {
        float rotationAngle = pieChart.getRotationAngle();
        float drawAngle = pieChart.getDrawAngles()[sensorIndex];
        float absoluteAngle = pieChart.getAbsoluteAngles()[sensorIndex];
        float centerAngle = absoluteAngle - (drawAngle/2.f);
        return (centerAngle + rotationAngle) % 360;
    }

    /**
     * Spins the chart so the highlighted slice's centre lands on
     * pointerAngles[pointerSelectionIndex], then shows that sensor's details for the same index.
     */
    private void updateSensorPieRotation(int pointerSelectionIndex, Highlight h, int animDurationMillis){
        // Calculate Delta Angle

        int sensorIndex = (int)h.getX();
        float rotationAngle = pieChart.getRotationAngle();

        float currentDisplayAngle = getCurrentDisplayAngle(sensorIndex);

        // The difference is folded into -180..180 so the chart turns the shorter way. Example: a
        // target of 315 from 18 gives 297, which folds to -63; rotation 270 then animates to 207,
        // and the centre ends at (108 + 207) % 360 = 315.
        float spinAngle = pointerAngles[pointerSelectionIndex] - currentDisplayAngle;
        if(spinAngle > 180f)
            spinAngle = spinAngle - 360f;
        if(spinAngle < -180f)
            spinAngle = spinAngle + 360f;

        // Animates from the current angle to the target along an ease-in-out curve over
        // animDurationMillis.
        pieChart.spin(animDurationMillis, rotationAngle, spinAngle+rotationAngle,
                Easing.EasingOption.EaseInOutQuad);
        // The panel updates immediately, not when the animation ends.
        updateSensorDescription(sensorIndex, pointerSelectionIndex);
    }
}

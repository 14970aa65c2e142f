/*
 * Feeds a grid with one cell per sensor from three parallel string arrays indexed by position, and
 * highlights the single cell at selectedPosition. The cell count comes from sensorName's length,
 * so the description and value arrays must be at least that long. setItem and setItemDescription
 * overwrite array entries in place without requesting a redraw. New text therefore appears only
 * when the grid next asks for views, for example after setSelectedPosition calls
 * notifyDataSetChanged.
 */
package com.telbevex.sensornode.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevex.sensornode.R;

public class SensorDataGridAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first cell is highlighted before any selection is made; no range check
     * is done here or in the setter.
     */
    private int selectedPosition = 0;
    private Context mContext;
    private final String[] sensorName;
    private final String[] sensorValueDescription;
    private final String[] sensorValue;

    public SensorDataGridAdapter(Context context, String[] sensorName, String[] sensorValueDescription, String[] sensorValue) {
        mContext = context;
        this.sensorName = sensorName;
        this.sensorValueDescription = sensorValueDescription;
        this.sensorValue = sensorValue;
    }

    @Override
    public int getCount() {
        return sensorName.length;
    }

    public void addItem(String sensor, String valueDescription, String value) {
    }

    public void setItemDescription(int position, String msg) {
        // Writes into the array passed to the constructor, so the caller's array changes too; a
        // position outside the array throws ArrayIndexOutOfBoundsException.
        this.sensorValueDescription[position] = msg;
    }

    public void setItem(int position, String msg) {
        this.sensorValue[position] = msg;
    }
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The redraw lets the old cell lose its highlight and the new one gain it in the same
        // pass.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Object getItem(int position) {
        return sensorName[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already carries its ViewHolder in its tag, so the view lookups run only
        // when a cell is first inflated.
        View grid = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        if (convertView == null) {
            grid = inflater.inflate(R.layout.layout_sensor_data_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvSensorName = grid.findViewById(R.id.sensor_data_name);
            viewHolder.tvSensorDataDesc = grid.findViewById(R.id.sensor_data_description);
            viewHolder.tvSensorData = grid.findViewById(R.id.sensor_data_value);
            viewHolder.layout = grid.findViewById(R.id.sensor_data_item_layout);
            grid.setTag(viewHolder);
        } else {
            viewHolder = (SensorDataGridAdapter.ViewHolder) grid.getTag();
        }

        // Both branches set the background and all three text colours, because a recycled cell may
        // still show the other state.
        if (selectedPosition == position) {
            grid.setBackground(grid.getResources().getDrawable(R.drawable.sensor_data_bg_solid));
            viewHolder.tvSensorName.setTextColor(grid.getResources().getColor(R.color.SensorGridBg));
            viewHolder.tvSensorDataDesc.setTextColor(grid.getResources().getColor(R.color.SensorGridBg));
            viewHolder.tvSensorData.setTextColor(grid.getResources().getColor(R.color.SensorGridBg));
        } else {
            grid.setBackground(grid.getResources().getDrawable(R.drawable.sensor_data_bg_stroke));
            viewHolder.tvSensorName.setTextColor(grid.getResources().getColor(R.color.SensorGridSelected));
            viewHolder.tvSensorDataDesc.setTextColor(grid.getResources().getColor(R.color.SensorGridSelected));
            viewHolder.tvSensorData.setTextColor(grid.getResources().getColor(R.color.SensorGridSelected));
        }

        // Text is set on every call, not only on inflation, so a reused cell shows the data for
        // its current position.
        viewHolder.tvSensorName.setText(sensorName[position]);
        viewHolder.tvSensorDataDesc.setText(sensorValueDescription[position]);
        viewHolder.tvSensorData.setText(sensorValue[position]);

        return grid;
    }

    static class ViewHolder {
        TextView tvSensorName;
        TextView tvSensorDataDesc;
        TextView tvSensorData;
        View layout;
    }
}

/*
 * Binds five views from an inflated layout onto fields of SensorDataGraphFragment and clears them
 * again on unbind. The constructor stores the fragment as target and fills each field by looking
 * up its id in source and casting it to the field's type. unbind may run only once per binding,
 * because it nulls target before clearing the fields.
 */
package com.telbevex.sensornode.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.sensornode.R;
import com.github.mikephil.charting.charts.LineChart;

public class SensorDataGraphFragment_ViewBinding implements Unbinder {
  private SensorDataGraphFragment target;

  @UiThread
  public SensorDataGraphFragment_ViewBinding(SensorDataGraphFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // and the quoted field text names the field in that error.
    target.tvSensorName = Utils.findRequiredViewAsType(source, R.id.sensor_name, "field 'tvSensorName'", TextView.class);
    target.tvSensorParameter = Utils.findRequiredViewAsType(source, R.id.sensor_parameter, "field 'tvSensorParameter'", TextView.class);
    target.gvSensorDataGrid = Utils.findRequiredViewAsType(source, R.id.sensor_data_grid, "field 'gvSensorDataGrid'", GridView.class);
    target.snDataChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'snDataChart'", LineChart.class);
    target.tvNodeDisconnected = Utils.findRequiredViewAsType(source, R.id.node_disconnected_text, "field 'tvNodeDisconnected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorDataGraphFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields lets a second unbind hit the check above instead
    // of clearing the fields again.
    this.target = null;

    target.tvSensorName = null;
    target.tvSensorParameter = null;
    target.gvSensorDataGrid = null;
    target.snDataChart = null;
    target.tvNodeDisconnected = null;
  }
}

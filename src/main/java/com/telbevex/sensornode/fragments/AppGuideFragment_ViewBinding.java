/*
 * Binds the nine view fields of AppGuideFragment to views found by id under a given root view, and
 * clears them again on unbind. The constructor looks up each id under source and casts the view to
 * the field's type. unbind nulls the same fields so the fragment no longer holds its views, and it
 * may be called only once.
 */
package com.telbevex.sensornode.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.sensornode.R;
import com.github.mikephil.charting.charts.PieChart;

public class AppGuideFragment_ViewBinding implements Unbinder {
    private AppGuideFragment target;

    @UiThread
    public AppGuideFragment_ViewBinding(AppGuideFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent under source or the view has another
        // type, and names the field in its message.
        target.pieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'pieChart'", PieChart.class);
        target.tvSelectionFeatures = Utils.findRequiredViewAsType(source, R.id.sensor_info_selection_features, "field 'tvSelectionFeatures'", CheckedTextView.class);
        target.tvSelectionApplications = Utils.findRequiredViewAsType(source, R.id.sensor_info_selection_applications, "field 'tvSelectionApplications'", CheckedTextView.class);
        target.tvSelectionPackage = Utils.findRequiredViewAsType(source, R.id.sensor_info_selection_package, "field 'tvSelectionPackage'", CheckedTextView.class);
        target.tvSelectionParameters = Utils.findRequiredViewAsType(source, R.id.sensor_info_selection_parameters, "field 'tvSelectionParameters'", CheckedTextView.class);
        target.tvSelectedHeader = Utils.findRequiredViewAsType(source, R.id.sensor_info_selected_header, "field 'tvSelectedHeader'", TextView.class);
        target.tvSelectedName = Utils.findRequiredViewAsType(source, R.id.sensor_info_selected_name, "field 'tvSelectedName'", TextView.class);
        target.ivSelectedImage = Utils.findRequiredViewAsType(source, R.id.sensor_info_selected_image, "field 'ivSelectedImage'", ImageView.class);
        target.sensorDescriptionListView = Utils.findRequiredViewAsType(source, R.id.sensor_info_description_list, "field 'sensorDescriptionListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared before the fields, so a second call throws instead of touching the
        // fragment again.
        AppGuideFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pieChart = null;
        target.tvSelectionFeatures = null;
        target.tvSelectionApplications = null;
        target.tvSelectionPackage = null;
        target.tvSelectionParameters = null;
        target.tvSelectedHeader = null;
        target.tvSelectedName = null;
        target.ivSelectedImage = null;
        target.sensorDescriptionListView = null;
    }
}

/*
 * Binds and releases ProductInfoFragment's ListView field for ButterKnife. The constructor looks
 * up product_info_list in the source view as a ListView and assigns it to the target. unbind
 * clears both that field and the stored target, so a second unbind throws IllegalStateException.
 */
package com.telbevex.sensornode.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.sensornode.R;

public class ProductInfoFragment_ViewBinding implements Unbinder {
  private ProductInfoFragment target;

  @UiThread
  public ProductInfoFragment_ViewBinding(ProductInfoFragment target, View source) {
    this.target = target;

    target.productInfoList = Utils.findRequiredViewAsType(source, R.id.product_info_list, "field 'productInfoList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productInfoList = null;
  }
}

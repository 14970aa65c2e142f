/*
 * The constructor must run on the UI thread once the fragment's layout is inflated. It fails if
 * search_nodes_listview is missing or is not a ListView. unbind clears the field and the listener,
 * and it may run only once per binding.
 */
package com.telbevex.sensornode.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telbevex.sensornode.R;

/**
 * Binds listView from the inflated layout and routes its item clicks to click(position).
 */
public class SearchNodesFragment_ViewBinding implements Unbinder {
  private SearchNodesFragment target;

  private View viewSearchNodesListview;

  @UiThread
  public SearchNodesFragment_ViewBinding(final SearchNodesFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_nodes_listview, "field 'listView' and method 'click'");
    target.listView = Utils.castView(view, R.id.search_nodes_listview, "field 'listView'", ListView.class);
    // Kept apart from the field so unbind can still clear the click listener after target.listView
    // has been set to null.
    viewSearchNodesListview = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is passed on; the clicked view and the row id are dropped.
        target.click(p2);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchNodesFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) viewSearchNodesListview).setOnItemClickListener(null);
    viewSearchNodesListview = null;
  }
}

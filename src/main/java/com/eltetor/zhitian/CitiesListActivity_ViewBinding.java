/*
 * Links the five annotated fields of CitiesListActivity to views found under the given root.
 * Clicks on the add button are routed to addCity through a debouncing listener. The button view is
 * kept in its own field so that unbind can detach the listener. unbind clears the activity's
 * fields and throws if it is called a second time.
 */
package com.eltetor.zhitian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CitiesListActivity_ViewBinding implements Unbinder {
  private CitiesListActivity target;

  private View addCityFabView;

  @UiThread
  public CitiesListActivity_ViewBinding(CitiesListActivity target) {
    // Uses the window's decor view as the root, since it contains the content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CitiesListActivity_ViewBinding(final CitiesListActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click handler. castView then checks the type and
    // fails with a message that names the field.
    view = Utils.findRequiredView(source, R.id.add_city_fab, "field 'addCityFab' and method 'addCity'");
    target.addCityFab = Utils.castView(view, R.id.add_city_fab, "field 'addCityFab'", FloatingActionButton.class);
    addCityFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCity();
      }
    });
    target.addCityFabLayout = Utils.findRequiredViewAsType(source, R.id.add_city_fab_layout, "field 'addCityFabLayout'", CoordinatorLayout.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.activity_cities_list, "field 'layout'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CitiesListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.addCityFab = null;
    target.addCityFabLayout = null;
    target.layout = null;
    target.toolbar = null;

    // Detaching the listener drops its reference to the activity, which it captured as target.
    addCityFabView.setOnClickListener(null);
    addCityFabView = null;
  }
}

/*
 * Binds a CitiesListAdapter row holder to its layout: the constructor finds the temperature, city
 * name and weather text views and the weather icon image by id and stores them in the holder, and
 * unbind nulls all four. Lookup throws if an id is missing or names a view of another type.
 */
package com.eltetor.zhitian.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetor.zhitian.R;

public class CitiesListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CitiesListAdapter.ViewHolder target;

  @UiThread
  public CitiesListAdapter$ViewHolder_ViewBinding(CitiesListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.weatherDegreeTv = Utils.findRequiredViewAsType(source, R.id.city_list_item_weather_degree_tv, "field 'weatherDegreeTv'", TextView.class);
    target.cityNameTv = Utils.findRequiredViewAsType(source, R.id.city_list_item_city_name_tv, "field 'cityNameTv'", TextView.class);
    target.weatherInfoTv = Utils.findRequiredViewAsType(source, R.id.city_list_item_weather_info_tv, "field 'weatherInfoTv'", TextView.class);
    target.weatherInfoIv = Utils.findRequiredViewAsType(source, R.id.city_list_item_weather_info_iv, "field 'weatherInfoIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CitiesListAdapter.ViewHolder target = this.target;
    // unbind nulls target first, so a repeated unbind throws at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weatherDegreeTv = null;
    target.cityNameTv = null;
    target.weatherInfoTv = null;
    target.weatherInfoIv = null;
  }
}

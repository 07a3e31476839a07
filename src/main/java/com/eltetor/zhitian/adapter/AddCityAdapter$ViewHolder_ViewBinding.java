/*
 * Binds an AddCityAdapter row holder: the constructor stores the province and city text views
 * found in the row's view, and unbind nulls them. A second unbind throws because the first clears
 * target.
 */
package com.eltetor.zhitian.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetor.zhitian.R;

public class AddCityAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AddCityAdapter.ViewHolder target;

  @UiThread
  public AddCityAdapter$ViewHolder_ViewBinding(AddCityAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks this id or holds a view other than a TextView there.
    target.provinceTv = Utils.findRequiredViewAsType(source, R.id.province_tv, "field 'provinceTv'", TextView.class);
    target.cityTv = Utils.findRequiredViewAsType(source, R.id.city_tv, "field 'cityTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCityAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.provinceTv = null;
    target.cityTv = null;
  }
}

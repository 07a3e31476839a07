/*
 * Binds the four view fields of SatelliteImagesActivity by id under a root view and clears them
 * again on unbind, failing fast if an id is missing or has the wrong type.
 */
package com.eltetor.zhitian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bm.library.PhotoView;

public class SatelliteImagesActivity_ViewBinding implements Unbinder {
  private SatelliteImagesActivity target;

  @UiThread
  public SatelliteImagesActivity_ViewBinding(SatelliteImagesActivity target) {
    // The decor view root means binding works only after setContentView has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SatelliteImagesActivity_ViewBinding(SatelliteImagesActivity target, View source) {
    this.target = target;

    target.satelliteLayout = Utils.findRequiredViewAsType(source,
        R.id.activity_satellite_images, "field 'satelliteLayout'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source,
        R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.satelliteImagesPv = Utils.findRequiredViewAsType(source,
        R.id.satellite_pv, "field 'satelliteImagesPv'", PhotoView.class);
    target.satelliteSpinner = Utils.findRequiredViewAsType(source,
        R.id.satellite_spinner, "field 'satelliteSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SatelliteImagesActivity target = this.target;
    // Unbinding twice throws, since target is reset to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.satelliteLayout = null;
    target.toolbar = null;
    target.satelliteImagesPv = null;
    target.satelliteSpinner = null;
  }
}

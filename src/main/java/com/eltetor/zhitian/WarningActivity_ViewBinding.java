/*
 * Binds WarningActivity to its layout. Four views are found by id and stored in the activity's
 * fields. Four buttons get click listeners that call warningTemp, warningRain, warningDuiliu and
 * warningSand. The button views are kept here so unbind can remove their listeners; unbind also
 * nulls the activity's fields and may run only once.
 */
package com.eltetor.zhitian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WarningActivity_ViewBinding implements Unbinder {
  private WarningActivity target;

  /**
   * Held only so unbind can detach this button's listener; the next three fields serve the same
   * purpose.
   */
  private View warningTempButton;

  private View warningRainButton;

  private View warningDuiliuButton;

  private View warningSandButton;

  @UiThread
  public WarningActivity_ViewBinding(WarningActivity target) {
    // Without a source view, the window's whole decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WarningActivity_ViewBinding(final WarningActivity target, View source) {
    this.target = target;

    // Reused for each button lookup; each button is copied to its own field right after it is
    // found.
    View view;
    // Each lookup throws if the id is missing or the view is of another type than asked.
    target.warningCardView = Utils.findRequiredViewAsType(source, R.id.warning_card_layout, "field 'warningCardView'", CardView.class);
    target.warningContentTv = Utils.findRequiredViewAsType(source, R.id.warning_content, "field 'warningContentTv'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.warningCardIv = Utils.findRequiredViewAsType(source, R.id.warning_card_iv, "field 'warningCardIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.warning_temp_bt, "method 'warningTemp'");
    warningTempButton = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that come too soon after one it has
    // just handled, so a fast double tap calls warningTemp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.warningTemp();
      }
    });
    view = Utils.findRequiredView(source, R.id.warning_rain_bt, "method 'warningRain'");
    warningRainButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.warningRain();
      }
    });
    view = Utils.findRequiredView(source, R.id.warning_duiliu_bt, "method 'warningDuiliu'");
    warningDuiliuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.warningDuiliu();
      }
    });
    view = Utils.findRequiredView(source, R.id.warning_sand_bt, "method 'warningSand'");
    warningSandButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.warningSand();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WarningActivity target = this.target;
    // target is nulled on the first call, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.warningCardView = null;
    target.warningContentTv = null;
    target.toolbar = null;
    target.warningCardIv = null;

    // Removing the listener drops its reference to the activity held through the button.
    warningTempButton.setOnClickListener(null);
    warningTempButton = null;
    warningRainButton.setOnClickListener(null);
    warningRainButton = null;
    warningDuiliuButton.setOnClickListener(null);
    warningDuiliuButton = null;
    warningSandButton.setOnClickListener(null);
    warningSandButton = null;
  }
}

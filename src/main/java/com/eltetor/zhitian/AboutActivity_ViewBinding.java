/*
 * Connects AboutActivity to its views and click handlers. The constructor looks up two views into
 * the activity's fields and attaches a debouncing click listener to each of six rows, and each
 * listener calls the matching activity method. Every row is kept in a field of this object. unbind
 * reverses this by clearing the activity fields and the listeners, so the view tree no longer
 * refers back to the activity. A binding can be unbound only once, and a second call throws.
 */
package com.eltetor.zhitian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View googlePlusLayout;

  private View coolapkLayout;

  private View adviceLayout;

  private View jokerLayout;

  private View designerLayout;

  private View protocolLayout;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // With no explicit root, views are searched in the activity window's decor view, which holds
    // the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // text names the field in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.appVersionTv = Utils.findRequiredViewAsType(source, R.id.about_app_version_tv, "field 'appVersionTv'", TextView.class);
    // Each row is stored so that unbind can later remove its listener. DebouncingOnClickListener
    // ignores further clicks until it re-enables on the next main-thread pass, so a double tap
    // starts a single activity.
    view = Utils.findRequiredView(source, R.id.about_googleplus_layout, "method 'followMeOnGooglePlus'");
    googlePlusLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followMeOnGooglePlus();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_coolapk_layout, "method 'followMeOnCoolapk'");
    coolapkLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followMeOnCoolapk();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_advice_layout, "method 'sendAdvice'");
    adviceLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendAdvice();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_joker_layout, "method 'aboutJoker'");
    jokerLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutJoker();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_designer_layout, "method 'aboutDesigner'");
    designerLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutDesigner();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_protocol_layout, "method 'aboutProtocol'");
    protocolLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutProtocol();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // target doubles as the bound flag: clearing it right away makes a repeated unbind fail here
    // instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appVersionTv = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // holds the activity.
    googlePlusLayout.setOnClickListener(null);
    googlePlusLayout = null;
    coolapkLayout.setOnClickListener(null);
    coolapkLayout = null;
    adviceLayout.setOnClickListener(null);
    adviceLayout = null;
    jokerLayout.setOnClickListener(null);
    jokerLayout = null;
    designerLayout.setOnClickListener(null);
    designerLayout = null;
    protocolLayout.setOnClickListener(null);
    protocolLayout = null;
  }
}

/*
 * Connects a SearchCityActivity to its layout: the constructor looks up three views by id in a
 * source view and stores them in the activity's fields, and unbind clears those fields again.
 * Building it from the activity alone searches the window's decor view.
 */
package com.eltetor.zhitian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchCityActivity_ViewBinding implements Unbinder {
  private SearchCityActivity target;

  @UiThread
  public SearchCityActivity_ViewBinding(SearchCityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchCityActivity_ViewBinding(SearchCityActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view there is not of the
    // requested type.
    target.layout = Utils.findRequiredViewAsType(source, R.id.activity_search_city, "field 'layout'", RelativeLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.search_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchCityActivity target = this.target;
    // The first unbind nulls target, so a second call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.editText = null;
    target.recyclerView = null;
  }
}

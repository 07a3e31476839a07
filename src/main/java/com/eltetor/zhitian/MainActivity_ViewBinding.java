/*
 * Wires every view field of MainActivity to its widget in the layout and later releases them,
 * through ButterKnife's Unbinder contract. The constructor resolves each field by resource id
 * under a root view. findRequiredViewAsType throws if an id is absent or its view has another
 * type, so the activity's layout must already be set before binding. unbind clears the stored
 * activity, then sets the same fields back to null, and it may run only once per instance. The
 * assignments and the nulling list mirror each other, so a view added to MainActivity needs an
 * entry in both places.
 */
package com.eltetor.zhitian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetor.zhitian.util.Weather24HourView;

/**
 * Implementing Unbinder lets the caller keep this object as a plain Unbinder and release every
 * binding with one call.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, held until unbind and null afterwards, which is how a second unbind is
   * detected.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found, but the ids exist there only once setContentView has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // Stored before any lookup so unbind can later reach the same activity; if a lookup throws,
    // the constructor fails and no Unbinder is returned.
    this.target = target;

    // Each lookup searches source for the id and casts the view to the given class, and on failure
    // throws with the quoted field name in its message; fields are assigned directly, so they must
    // not be private in MainActivity.
    target.mainContentLayout = Utils.findRequiredViewAsType(source,
        R.id.main_content_layout, "field 'mainContentLayout'", CoordinatorLayout.class);
    target.weatherIv = Utils.findRequiredViewAsType(source,
        R.id.weather_info_iv, "field 'weatherIv'", ImageView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source,
        R.id.collapsing_toolbar, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source,
        R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source,
        R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.weatherNowInfoIv = Utils.findRequiredViewAsType(source,
        R.id.weather_now_info_iv, "field 'weatherNowInfoIv'", ImageView.class);
    target.weatherNowInfoTv = Utils.findRequiredViewAsType(source,
        R.id.weather_now_info_tv, "field 'weatherNowInfoTv'", TextView.class);
    target.minDegreeTv = Utils.findRequiredViewAsType(source,
        R.id.weather_degree_min_tv, "field 'minDegreeTv'", TextView.class);
    target.maxDegreeTv = Utils.findRequiredViewAsType(source,
        R.id.weather_degree_max_tv, "field 'maxDegreeTv'", TextView.class);
    target.weatherNowDegreeTv = Utils.findRequiredViewAsType(source,
        R.id.weather_now_degree, "field 'weatherNowDegreeTv'", TextView.class);
    target.weatherQualityTv = Utils.findRequiredViewAsType(source,
        R.id.content_air_quality_tv, "field 'weatherQualityTv'", TextView.class);
    target.airHumidityTv = Utils.findRequiredViewAsType(source,
        R.id.content_air_humidity_tv, "field 'airHumidityTv'", TextView.class);
    target.sunsetTv = Utils.findRequiredViewAsType(source,
        R.id.content_sun_set_tv, "field 'sunsetTv'", TextView.class);
    target.sunriseTv = Utils.findRequiredViewAsType(source,
        R.id.content_sun_rise_tv, "field 'sunriseTv'", TextView.class);
    target.windTv = Utils.findRequiredViewAsType(source,
        R.id.content_wind_tv, "field 'windTv'", TextView.class);
    target.sFluTv = Utils.findRequiredViewAsType(source,
        R.id.suggestion_flu_tv, "field 'sFluTv'", TextView.class);
    target.sSportTv = Utils.findRequiredViewAsType(source,
        R.id.suggestion_sport_tv, "field 'sSportTv'", TextView.class);
    target.sTravelTv = Utils.findRequiredViewAsType(source,
        R.id.suggestion_travel_tv, "field 'sTravelTv'", TextView.class);
    target.sWearTv = Utils.findRequiredViewAsType(source,
        R.id.suggestion_wear_tv, "field 'sWearTv'", TextView.class);
    // Day labels exist for 03 and 04 only, while the max, min and weather series each run from 01
    // to 05, and every one of these ids must be present in the layout.
    target.day03Tv = Utils.findRequiredViewAsType(source,
        R.id.future_day_03, "field 'day03Tv'", TextView.class);
    target.day04Tv = Utils.findRequiredViewAsType(source,
        R.id.future_day_04, "field 'day04Tv'", TextView.class);
    target.max01Tv = Utils.findRequiredViewAsType(source,
        R.id.future_max_01_tv, "field 'max01Tv'", TextView.class);
    target.max02Tv = Utils.findRequiredViewAsType(source,
        R.id.future_max_02_tv, "field 'max02Tv'", TextView.class);
    target.max03Tv = Utils.findRequiredViewAsType(source,
        R.id.future_max_03_tv, "field 'max03Tv'", TextView.class);
    target.max04Tv = Utils.findRequiredViewAsType(source,
        R.id.future_max_04_tv, "field 'max04Tv'", TextView.class);
    target.max05Tv = Utils.findRequiredViewAsType(source,
        R.id.future_max_05_tv, "field 'max05Tv'", TextView.class);
    target.min01Tv = Utils.findRequiredViewAsType(source,
        R.id.future_min_01_tv, "field 'min01Tv'", TextView.class);
    target.min02Tv = Utils.findRequiredViewAsType(source,
        R.id.future_min_02_tv, "field 'min02Tv'", TextView.class);
    target.min03Tv = Utils.findRequiredViewAsType(source,
        R.id.future_min_03_tv, "field 'min03Tv'", TextView.class);
    target.min04Tv = Utils.findRequiredViewAsType(source,
        R.id.future_min_04_tv, "field 'min04Tv'", TextView.class);
    target.min05Tv = Utils.findRequiredViewAsType(source,
        R.id.future_min_05_tv, "field 'min05Tv'", TextView.class);
    target.weather01Iv = Utils.findRequiredViewAsType(source,
        R.id.future_weather_01_iv, "field 'weather01Iv'", ImageView.class);
    target.weather02Iv = Utils.findRequiredViewAsType(source,
        R.id.future_weather_02_iv, "field 'weather02Iv'", ImageView.class);
    target.weather03Iv = Utils.findRequiredViewAsType(source,
        R.id.future_weather_03_iv, "field 'weather03Iv'", ImageView.class);
    target.weather04Iv = Utils.findRequiredViewAsType(source,
        R.id.future_weather_04_iv, "field 'weather04Iv'", ImageView.class);
    target.weather05Iv = Utils.findRequiredViewAsType(source,
        R.id.future_weather_05_iv, "field 'weather05Iv'", ImageView.class);
    // The six h2401Iv to h2406Iv images and the six h2401Tv to h2406Tv texts pair by their
    // trailing number with the h24_NN_iv and future_time_tv_NN ids.
    target.h2401Iv = Utils.findRequiredViewAsType(source,
        R.id.h24_01_iv, "field 'h2401Iv'", ImageView.class);
    target.h2402Iv = Utils.findRequiredViewAsType(source,
        R.id.h24_02_iv, "field 'h2402Iv'", ImageView.class);
    target.h2403Iv = Utils.findRequiredViewAsType(source,
        R.id.h24_03_iv, "field 'h2403Iv'", ImageView.class);
    target.h2404Iv = Utils.findRequiredViewAsType(source,
        R.id.h24_04_iv, "field 'h2404Iv'", ImageView.class);
    target.h2405Iv = Utils.findRequiredViewAsType(source,
        R.id.h24_05_iv, "field 'h2405Iv'", ImageView.class);
    target.h2406Iv = Utils.findRequiredViewAsType(source,
        R.id.h24_06_iv, "field 'h2406Iv'", ImageView.class);
    target.h2401Tv = Utils.findRequiredViewAsType(source,
        R.id.future_time_tv_01, "field 'h2401Tv'", TextView.class);
    target.h2402Tv = Utils.findRequiredViewAsType(source,
        R.id.future_time_tv_02, "field 'h2402Tv'", TextView.class);
    target.h2403Tv = Utils.findRequiredViewAsType(source,
        R.id.future_time_tv_03, "field 'h2403Tv'", TextView.class);
    target.h2404Tv = Utils.findRequiredViewAsType(source,
        R.id.future_time_tv_04, "field 'h2404Tv'", TextView.class);
    target.h2405Tv = Utils.findRequiredViewAsType(source,
        R.id.future_time_tv_05, "field 'h2405Tv'", TextView.class);
    target.h2406Tv = Utils.findRequiredViewAsType(source,
        R.id.future_time_tv_06, "field 'h2406Tv'", TextView.class);
    target.drawLayout = Utils.findRequiredViewAsType(source,
        R.id.draw_layout, "field 'drawLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source,
        R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    // The class literal makes the lookup cast to Weather24HourView, so the element with this id in
    // the layout must be that class or a subclass of it.
    target.weather24HourView = Utils.findRequiredViewAsType(source,
        R.id.weather_24_view, "field 'weather24HourView'", Weather24HourView.class);
    target.textCardTv = Utils.findRequiredViewAsType(source,
        R.id.layout_text_card_tv, "field 'textCardTv'", TextView.class);
    target.mainFab = Utils.findRequiredViewAsType(source,
        R.id.main_fab, "field 'mainFab'", FloatingActionButton.class);
    // Like every other field here, a missing card id aborts the whole binding, not just this one
    // field, so no partially bound activity is left behind.
    target.cardViewWeatherNow = Utils.findRequiredViewAsType(source,
        R.id.card_view_weather_now, "field 'cardViewWeatherNow'", CardView.class);
    target.cardViewWeather24H = Utils.findRequiredViewAsType(source,
        R.id.card_view_weather_24h, "field 'cardViewWeather24H'", CardView.class);
    target.cardViewWeatherFuture = Utils.findRequiredViewAsType(source,
        R.id.card_view_weather_future, "field 'cardViewWeatherFuture'", CardView.class);
    target.cardViewWeatherContent = Utils.findRequiredViewAsType(source,
        R.id.card_view_weather_content, "field 'cardViewWeatherContent'", CardView.class);
    target.cardViewWeatherSuggestion = Utils.findRequiredViewAsType(source,
        R.id.card_view_weather_suggestion, "field 'cardViewWeatherSuggestion'", CardView.class);
    target.layoutTextCard = Utils.findRequiredViewAsType(source,
        R.id.layout_text_card, "field 'layoutTextCard'", CardView.class);
  }

  /**
   * CallSuper obliges any subclass that overrides unbind to call this version, or the activity's
   * fields stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fields can still be cleared after this.target is reset.
    MainActivity target = this.target;
    // A second call throws instead of silently doing nothing, which exposes double unbinding by
    // the caller.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped first so this binding no longer keeps the activity reachable, even while the fields
    // below are being nulled.
    this.target = null;

    // Nulling each field drops the activity's references to its view tree; MainActivity code that
    // touches these fields after unbind gets a NullPointerException rather than a stale view.
    target.mainContentLayout = null;
    target.weatherIv = null;
    target.toolbarLayout = null;
    target.swipeRefreshLayout = null;
    target.toolbar = null;
    target.weatherNowInfoIv = null;
    target.weatherNowInfoTv = null;
    target.minDegreeTv = null;
    target.maxDegreeTv = null;
    target.weatherNowDegreeTv = null;
    target.weatherQualityTv = null;
    target.airHumidityTv = null;
    target.sunsetTv = null;
    target.sunriseTv = null;
    target.windTv = null;
    target.sFluTv = null;
    target.sSportTv = null;
    target.sTravelTv = null;
    target.sWearTv = null;
    target.day03Tv = null;
    target.day04Tv = null;
    target.max01Tv = null;
    target.max02Tv = null;
    target.max03Tv = null;
    target.max04Tv = null;
    target.max05Tv = null;
    target.min01Tv = null;
    target.min02Tv = null;
    target.min03Tv = null;
    target.min04Tv = null;
    target.min05Tv = null;
    target.weather01Iv = null;
    target.weather02Iv = null;
    target.weather03Iv = null;
    target.weather04Iv = null;
    target.weather05Iv = null;
    target.h2401Iv = null;
    target.h2402Iv = null;
    target.h2403Iv = null;
    target.h2404Iv = null;
    target.h2405Iv = null;
    target.h2406Iv = null;
    target.h2401Tv = null;
    target.h2402Tv = null;
    target.h2403Tv = null;
    target.h2404Tv = null;
    target.h2405Tv = null;
    target.h2406Tv = null;
    target.drawLayout = null;
    target.navigationView = null;
    target.weather24HourView = null;
    target.textCardTv = null;
    target.mainFab = null;
    target.cardViewWeatherNow = null;
    target.cardViewWeather24H = null;
    target.cardViewWeatherFuture = null;
    target.cardViewWeatherContent = null;
    target.cardViewWeatherSuggestion = null;
    target.layoutTextCard = null;
  }
}

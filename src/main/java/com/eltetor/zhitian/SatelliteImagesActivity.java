/*
 * Shows a zoomable weather map picked from a spinner: choosing an entry fetches a web page for
 * that map type, pulls the image address out of its HTML and loads the image into a PhotoView.
 * onCreate inflates the layout, binds the views, sets up the toolbar, spinner and photo view, then
 * posts a one-time hint 1.5 seconds later. The page request goes through HttpUtil's asynchronous
 * callback, and the image load is moved back onto the UI thread and skipped once the activity is
 * destroyed.
 */
package com.eltetor.zhitian;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.eltetor.zhitian.util.HttpUtil;
import com.eltetor.zhitian.util.PreferencesLoader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class SatelliteImagesActivity extends Activity {

    /**
     * Filled by ButterKnife.bind in onCreate; they stay null until then, so nothing may touch them
     * earlier.
     */
    @BindView(R.id.tool_bar) Toolbar toolbar;
    @BindView(R.id.satellite_pv) PhotoView satelliteImagesPv;
    @BindView(R.id.satellite_spinner) Spinner satelliteSpinner;
    @BindView(R.id.activity_satellite_images) RelativeLayout satelliteLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satellite_images);

        // Must follow setContentView, since binding looks the ids up in the inflated layout.
        ButterKnife.bind(this);

        initLayout();

        // The Handler is created on the main thread, so showNoti runs there 1500 ms later, after
        // the layout is up.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showNoti();
            }
        }, 1500);
    }

    private void showNoti() {
        // The default of true makes the hint appear on the first visit, and writing false right
        // after keeps it from showing again.
        boolean isFirst = PreferencesLoader.getBoolean(this, "satellite_image", true);
        if (isFirst) {
            Snackbar.make(satelliteLayout,"双击可以放大图片",Snackbar.LENGTH_LONG).show();
            PreferencesLoader.putBoolean(this, "satellite_image", false);
        }
    }

    private void initLayout() {
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("卫星云图");

        setSpinner();
        setPhotoView();
    }

    private void setPhotoView() {
        // enable turns on PhotoView's zoom gestures, the double-tap zoom that the hint announces.
        satelliteImagesPv.enable();
    }

    private void setSpinner() {

        // A Spinner reports its initial selection once it is laid out, so the first entry's map
        // loads without any user input.
        satelliteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes this string array, so its labels must match the case strings
                // exactly; a label with no case leaves the current image in place.
                String[] satellites = getResources().getStringArray(R.array.satellites);
                String satellite = satellites[position];
                switch (satellite) {
                    case "气象":
                        String satellite_url = "http://www.nmc.cn/publish/satellite/fy2.htm";
                        getSatelliteimages(satellite_url);
                        break;
                    case "气温":
                        String temp_url = "http://www.nmc.cn/publish/observations/hourly-temperature.html";
                        getSatelliteimages(temp_url);
                        break;
                    case "降水量":
                        String precipitation_url = "http://www.nmc.cn/publish/observations/hourly-precipitation.html";
                        getSatelliteimages(precipitation_url);
                        break;
                    case "能见度":
                        String visibility_url = "http://www.nmc.cn/publish/sea/seaplatform1.html";
                        getSatelliteimages(visibility_url);
                        break;
                    case "风":
                        String wind_url = "http://www.nmc.cn/publish/observations/hourly-winds.html";
                        getSatelliteimages(wind_url);
                        break;
                    case "空气污染":
                        String air_pollution_url = "http://www.nmc.cn/publish/environment/air_pollution-24.html";
                        getSatelliteimages(air_pollution_url);
                        break;
                    case "霾":
                        String haze_url = "http://www.nmc.cn/publish/haze.html";
                        getSatelliteimages(haze_url);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void getSatelliteimages(String url) {
        // The callback is handled without assuming the main thread, which is why the Glide call
        // below is posted with runOnUiThread.
        HttpUtil.doGetAsyn(url, new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null result, or a page without an imgblock, leaves the current image unchanged.
                if (result != null) {
                    Element imgblock = Jsoup.parse(result).getElementsByClass("imgblock").first();
                    if (imgblock == null) {
                        return;
                    }
                    // Declared final so the Runnable can capture it; attr returns the src of the
                    // first matching img inside the block.
                    final String satellite_image_url = imgblock
                            .select("img")
                            .attr("src");

                    SatelliteImagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Glide refuses a screen that the user has already left.
                            if (isDestroyed()) {
                                return;
                            }
                            // Binding Glide to the activity ties the request to its lifecycle, and
                            // the loaded image replaces whatever the PhotoView showed before.
                            Glide.with(SatelliteImagesActivity.this)
                                    .load(satellite_image_url)
                                    .into(satelliteImagesPv);
                        }
                    });

                }
            }
        });
    }
}

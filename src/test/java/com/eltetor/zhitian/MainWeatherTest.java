/*
 * Checks the main weather screen: locating the device, saving the City, requesting current weather
 * and the 24-hour forecast for its town ID, and filling the toolbar, drawer header, cards and
 * hourly chart from the replies. Expected values are read back from what the server sent
 * (sentWeather, sent), so the checks follow whatever it replies. Tests set the location.city and
 * location.district system properties before launching to change the located place.
 * Pull-to-refresh, the drawer's menu, a district that falls back to its city, fixes that ask
 * nothing, unusable replies and no network are covered too.
 */
package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.Future24H;
import com.eltetor.zhitian.data.entity.Future;
import com.eltetor.zhitian.data.entity.Hourly;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.util.MyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainWeatherTest extends AppTestBase {

    /**
     * Both prefixes take a town ID appended, e.g. WEATHER + "CHBJ000100".
     */
    private static final String WEATHER = "http://tj.nineton.cn/Heart/index/all?city=";
    private static final String HOURLY = "http://tj.nineton.cn/Heart/index/future24h/?city=";

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Location is granted first so the launch can locate. The wait covers both replies and the
     * sixth hourly label and current text, which are filled only after the replies arrive.
     */
    private MainActivity launchLocated(final String townID) throws Exception {
        grantLocation();
        final MainActivity activity = launch();
        waitFor(() -> server.body(WEATHER + townID) != null && server.body(HOURLY + townID) != null
                && activity.h2406Tv.getText().length() > 0 && activity.weatherNowInfoTv.getText().length() > 0);
        return activity;
    }

    private static int shownIcon(ImageView view) {
        // Gives the resource ID the shown drawable came from, or 0 when nothing is shown, for
        // comparison with icon(...).
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void locatedDistrictFillsEveryCard() throws Exception {
        // With the default location the town ID is CHBJ000100, and the City is saved with id 1.
        MainActivity a = launchLocated("CHBJ000100");

        City saved = MyApplication.getLiteOrm().queryById(1, City.class);
        assertEquals("CHBJ000100", saved.getTownID());
        assertEquals("海淀", a.toolbarLayout.getTitle().toString());
        // The title colours sit on a private helper, read by reflection; the expanded and the
        // collapsed colour must both be white.
        Object title = ReflectionHelpers.getField(a.toolbarLayout, "mCollapsingTextHelper");
        for (String colour : new String[]{"getExpandedTextColor", "getCollapsedTextColor"}) {
            assertEquals(Color.WHITE, ((ColorStateList) ReflectionHelpers.callInstanceMethod(title, colour)).getDefaultColor());
        }
        TextView header = (TextView) a.navigationView.getHeaderView(0).findViewById(R.id.navi_header_tv);
        assertEquals("海淀", text(header));

        Weather w = sentWeather("CHBJ000100");
        // Icons are looked up by "weather_" plus the weather code.
        assertEquals(icon("weather_" + w.getNow().getCode()), shownIcon(a.weatherNowInfoIv));
        assertEquals(w.getNow().getText(), text(a.weatherNowInfoTv));
        assertEquals(w.getNow().getTemperature(), text(a.weatherNowDegreeTv));
        // Today's low and high come from the first forecast day.
        assertEquals(String.valueOf(w.getFuture().get(0).getLow()), text(a.minDegreeTv));
        assertEquals(String.valueOf(w.getFuture().get(0).getHigh()), text(a.maxDegreeTv));
        ImageView[] icons = {a.weather01Iv, a.weather02Iv, a.weather03Iv, a.weather04Iv, a.weather05Iv};
        TextView[] highs = {a.max01Tv, a.max02Tv, a.max03Tv, a.max04Tv, a.max05Tv};
        TextView[] lows = {a.min01Tv, a.min02Tv, a.min03Tv, a.min04Tv, a.min05Tv};
        for (int i = 0; i < 5; i++) {
            Future day = w.getFuture().get(i);
            assertEquals(icon("weather_" + day.getCode1()), shownIcon(icons[i]));
            assertEquals(String.valueOf(day.getHigh()), text(highs[i]));
            assertEquals(String.valueOf(day.getLow()), text(lows[i]));
        }
        assertEquals(w.getFuture().get(3).getDay(), text(a.day03Tv));
        assertEquals(w.getFuture().get(4).getDay(), text(a.day04Tv));
        assertEquals(w.getNow().getAirQuality().getCity().getQuality(), text(a.weatherQualityTv));
        // The wind text joins the direction, 风, the scale and 级.
        assertEquals(w.getNow().getWindDirection() + "风" + w.getNow().getWindScale() + "级", text(a.windTv));
        assertEquals(w.getNow().getHumidity(), text(a.airHumidityTv));
        assertEquals(w.getToday().getSunrise(), text(a.sunriseTv));
        assertEquals(w.getToday().getSunset(), text(a.sunsetTv));
        assertEquals(w.getToday().getSuggestion().getDressing().getBrief(), text(a.sWearTv));
        assertEquals(w.getToday().getSuggestion().getSport().getBrief(), text(a.sSportTv));
        assertEquals(w.getToday().getSuggestion().getTravel().getBrief(), text(a.sTravelTv));
        assertEquals(w.getToday().getSuggestion().getFlu().getBrief(), text(a.sFluTv));

        List<Hourly> hours = sent(HOURLY + "CHBJ000100", Future24H.class).getHourly();
        ImageView[] hourIcons = {a.h2401Iv, a.h2402Iv, a.h2403Iv, a.h2404Iv, a.h2405Iv, a.h2406Iv};
        TextView[] times = {a.h2401Tv, a.h2402Tv, a.h2403Tv, a.h2404Tv, a.h2405Tv, a.h2406Tv};
        List<String> expectedDegrees = new ArrayList<>();
        // Slot k shows hour 2k of the forecast, so the six slots use hours 0, 2, 4, 6, 8 and 10.
        for (int k = 0; k < 6; k++) {
            Hourly hour = hours.get(2 * k);
            // The label uses the two characters at index 11 and 12 of the hour's time.
            String hh = hour.getTime().substring(11, 13);
            assertEquals(icon("weather_" + hour.getCode()), shownIcon(hourIcons[k]));
            // Only the first and the last slot add ":00".
            assertEquals(k == 0 || k == 5 ? hh + ":00" : hh, text(times[k]));
            expectedDegrees.add(hour.getTemperature() + "°");
        }
        // The chart must draw each slot's temperature with a degree sign, in slot order.
        assertEquals(expectedDegrees, drawnTexts(a.weather24HourView));
    }

    /** The texts the chart draws when it is laid out and drawn. */
    private static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<>();
        // Measuring and laying out at exactly 600 by 200 gives the view a size, so onDraw lays out
        // its points.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 200);
        // The canvas records each string passed to the four-argument drawText instead of drawing
        // it.
        view.draw(new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void pullToRefreshAsksAgainAndShowsTheUpdateTime() throws Exception {
        MainActivity a = launchLocated("CHBJ000100");
        // Counted after the first load, so the wait below ends only on the refresh's request.
        int before = server.count(WEATHER + "CHBJ000100");

        // The listener is private, so it is read by reflection and onRefresh is called directly
        // instead of replaying a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first so the later check that it stopped means something.
        a.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.swipeRefreshLayout)).onRefresh();
        waitFor(() -> server.count(WEATHER + "CHBJ000100") > before);
        // One second of idle time runs the UI work posted after the reply.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        String stamp = sentWeather("CHBJ000100").getLastUpdate();
        // Characters 5 to 9 and 11 to 15 of the update stamp are shown with the 更新于 prefix.
        String expected = "更新于: " + stamp.substring(5, 10) + " " + stamp.substring(11, 16);
        assertTrue(findText(a.mainContentLayout, expected));
        assertTrue(!a.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void drawerOpensFromTheToolbarAndStartsEachScreen() throws Exception {
        MainActivity a = launch();
        View navigation = null;
        // The loop keeps the last ImageView child of the toolbar, taken as the navigation button.
        for (int i = 0; i < a.toolbar.getChildCount(); i++) {
            if (a.toolbar.getChildAt(i) instanceof ImageView) {
                navigation = a.toolbar.getChildAt(i);
            }
        }
        navigation.performClick();
        // The host draws no frames: draw the window as time passes, so the drawer's slide runs.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about 960 ms, with the window drawn after each.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            a.getWindow().getDecorView().draw(screen);
        }
        assertTrue(a.drawLayout.isDrawerOpen(GravityCompat.START));

        // Items and screens are parallel arrays: each menu item must start the activity at the
        // same index.
        int[] items = {R.id.city_manager_menu, R.id.satellite_images_menu, R.id.warning_menu, R.id.setting_menu, R.id.about_menu};
        Class<?>[] screens = {CitiesListActivity.class, SatelliteImagesActivity.class, WarningActivity.class,
                SettingActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            a.navigationView.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void unknownDistrictFallsBackToTheCity() throws Exception {
        // This district has no town of its own, so the city's town ID CHBJ000000 is used and the
        // title is the city's.
        System.setProperty("location.district", "中关村区");
        MainActivity a = launchLocated("CHBJ000000");
        assertEquals("CHBJ000000", MyApplication.getLiteOrm().queryById(1, City.class).getTownID());
        assertEquals("北京", a.toolbarLayout.getTitle().toString());
    }

    @Test
    public void fixWithoutADistrictOrWithNoTownInTheDatabaseAsksNothing() throws Exception {
        grantLocation();
        // No district; a town the database lacks; a city name (朝阳) that two rows share.
        String[][] fixes = {{"北京市", ""}, {"深圳市", "南山区"}, {"朝阳市", "双塔区"}};
        for (String[] fix : fixes) {
            System.setProperty("location.city", fix[0]);
            System.setProperty("location.district", fix[1]);
            // The count is taken per fix; each launch must leave it unchanged and save no City
            // with id 1.
            int before = server.count(WEATHER);
            launch();
            idle();
            assertEquals(before, server.count(WEATHER));
            assertNull(MyApplication.getLiteOrm().queryById(1, City.class));
        }
    }

    @Test
    public void townTheServiceDoesNotKnowLeavesTheCards() throws Exception {
        // This district gives town CHBJ000300. Its replies arrive, yet the title is set and the
        // cards stay empty.
        System.setProperty("location.district", "昌平区");
        grantLocation();
        final MainActivity a = launch();
        waitFor(() -> server.body(WEATHER + "CHBJ000300") != null && server.body(HOURLY + "CHBJ000300") != null);
        // The sleep and idle give the replies time to be handled before the checks.
        Thread.sleep(200);
        idle();
        assertEquals("昌平", a.toolbarLayout.getTitle().toString());
        assertEquals("", text(a.weatherNowInfoTv));
        assertEquals("", text(a.h2401Tv));
    }

    @Test
    public void noNetworkShowsTheToastAndAsksNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the launch must show the toast, make no request to the weather host
        // and save no City.
        shadowOf(cm).setActiveNetworkInfo(null);
        grantLocation();
        int before = server.count("http://tj.nineton.cn/");
        launch();
        assertEquals("无网络连接，请先连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.count("http://tj.nineton.cn/"));
        assertNull(MyApplication.getLiteOrm().queryById(1, City.class));
    }
}

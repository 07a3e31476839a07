/*
 * Checks the four home-screen widgets and the quick settings tile against what sentWeather gives
 * for the town ID CHZJ000000. A City with that ID is saved before each test. The HomeScreen shadow
 * makes updates sent by component name reach each placed widget. bindAsTheSystem gives the tile
 * service a proxy IQSService host before its listening and click callbacks are driven. The last
 * test deletes the City again and checks that neither the widgets nor the tile add requests to
 * tj.nineton.cn.
 */
package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.RemoteViews;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.entity.Future;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.receiver.WidgetLargeReceiver;
import com.eltetor.zhitian.receiver.WidgetMiddleReceiver;
import com.eltetor.zhitian.receiver.WidgetSmallReceiver;
import com.eltetor.zhitian.receiver.WidgetTransReceiver;
import com.eltetor.zhitian.service.WeatherTileService;
import com.eltetor.zhitian.util.MyApplication;
import com.litesuits.orm.LiteOrm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Installs the HomeScreen shadow in place of AppWidgetManager's default shadow for every test in
 * this class.
 */
@Config(shadows = WidgetsAndTileTest.HomeScreen.class)
public class WidgetsAndTileTest extends AppTestBase {

    /** The home screen applies an update sent for a provider to each of that provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Fans out through the int[] overload, which the parent shadow applies to each id.
            // Without this, getViewFor would not show updates the app sends by ComponentName.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Binds the tile as the system's quick settings host does, which then shows its dialogs. */
    private static void bindAsTheSystem(WeatherTileService service) {
        // This one Binder both carries the proxy and is what asBinder returns, so converting it
        // back to an IQSService yields the same proxy.
        final Binder host = new Binder();
        IQSService qs = (IQSService) Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[]{IQSService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("asBinder")) {
                            return host;
                        }
                        // Every other host call does nothing. A method with a primitive boolean
                        // return cannot unbox null (the proxy would throw NullPointerException),
                        // so those calls answer false instead.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        // The descriptor must be the interface's own, or queryLocalInterface would not find the
        // proxy, and converting the binder would not give it back.
        host.attachInterface(qs, "android.service.quicksettings.IQSService");
        Intent bind = new Intent(app(), WeatherTileService.class);
        // The host and a fresh token travel in the same extras the system's bind intent uses.
        bind.putExtra(TileService.EXTRA_SERVICE, host);
        bind.putExtra(TileService.EXTRA_TOKEN, new Binder());
        service.onBind(bind);
    }

    @Before
    public void cityOne() {
        // The last test removes this row by id 1, so it relies on this being the first City row
        // saved.
        MyApplication.getLiteOrm().save(new City("杭州", "hangzhou", "CHZJ000000", "杭州", "hangzhou"));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int shownIcon(View widget, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which is
        // compared with the ids that icon(...) returns.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Places the widget as a home screen does; the system then calls its onUpdate. */
    private static View place(Class<? extends AppWidgetProvider> provider, int layout, int textId) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // createWidget binds a new widget id for the provider with the given layout.
        final int id = shadowOf(manager).createWidget(provider, layout);
        // The chosen text view starts empty, so waiting for any text means the provider's update
        // has reached the widget. The view is then fetched again because each update replaces it.
        waitFor(() -> text(shadowOf(manager).getViewFor(id), textId).length() > 0);
        return shadowOf(manager).getViewFor(id);
    }

    @Test
    public void eachWidgetShowsTheWeatherOfCityOne() throws Exception {
        View small = place(WidgetSmallReceiver.class, R.layout.widget_now_small, R.id.widget_temp_now_tv);
        // The expected values come from the weather sent for the saved town ID. All later widgets
        // in this test are compared with this one object.
        Weather w = sentWeather("CHZJ000000");
        assertEquals(w.getNow().getTemperature() + "°", text(small, R.id.widget_temp_now_tv));
        assertEquals(icon("weather_" + w.getNow().getCode()), shownIcon(small, R.id.widget_weather_now_iv));

        View middle = place(WidgetMiddleReceiver.class, R.layout.widget_now_middle, R.id.widget_middle_temp_tv);
        assertEquals(w.getNow().getText(), text(middle, R.id.widget_middle_weather_tv));
        assertEquals(w.getNow().getAirQuality().getCity().getQuality(), text(middle, R.id.widget_middle_aqi_tv));
        assertEquals(w.getNow().getTemperature() + "°", text(middle, R.id.widget_middle_temp_tv));
        assertEquals(w.getNow().getHumidity(), text(middle, R.id.widget_middle_hum_tv));

        // The large widget waits on its fourth temperature, so all four day slots should be filled
        // before they are read.
        View large = place(WidgetLargeReceiver.class, R.layout.widget_future_day_large, R.id.widget_large_temp_04_tv);
        int[] icons = {R.id.widget_large_01_iv, R.id.widget_large_02_iv, R.id.widget_large_03_iv, R.id.widget_large_04_iv};
        int[] temps = {R.id.widget_large_temp_01_tv, R.id.widget_large_temp_02_tv, R.id.widget_large_temp_03_tv, R.id.widget_large_temp_04_tv};
        // The first day has no date view. The 0 entry only keeps the indices aligned, and the i >
        // 0 check skips it.
        int[] dates = {0, R.id.widget_large_date_02_tv, R.id.widget_large_date_03_tv, R.id.widget_large_date_04_tv};
        for (int i = 0; i < 4; i++) {
            Future day = w.getFuture().get(i);
            assertEquals(icon("weather_" + day.getCode1()), shownIcon(large, icons[i]));
            // The low and high are joined by two spaces, with the degree sign only after the high.
            // For example, low 12 and high 20 give "12  20°".
            assertEquals(day.getLow() + "  " + day.getHigh() + "°", text(large, temps[i]));
            if (i > 0) {
                assertEquals(day.getDay(), text(large, dates[i]));
            }
        }

        View trans = place(WidgetTransReceiver.class, R.layout.widget_now_transparent, R.id.widget_trans_temp_tv);
        // The transparent widget draws from the ic_today_ icon set, not the weather_ set the small
        // widget uses.
        assertEquals(icon("ic_today_" + w.getNow().getCode()), shownIcon(trans, R.id.widget_trans_iv));
        assertEquals(w.getNow().getText(), text(trans, R.id.widget_trans_weather_tv));
        assertEquals(w.getNow().getTemperature() + "°", text(trans, R.id.widget_trans_temp_tv));
    }

    @Test
    public void tileShowsTheWeatherAndOpensTheThreeDayDialog() throws Exception {
        final WeatherTileService service = Robolectric.buildService(WeatherTileService.class).create().get();
        bindAsTheSystem(service);
        final Tile tile = service.getQsTile();

        // A click before listening has started must not open any dialog.
        service.onClick();
        assertNull(ShadowDialog.getLatestDialog());

        service.onStartListening();
        // The label is set only once weather has arrived, so an empty label means the tile has not
        // updated yet.
        waitFor(() -> tile.getLabel() != null && tile.getLabel().length() > 0);
        Weather w = sentWeather("CHZJ000000");
        // The label is the condition text, a space, the temperature and ℃. For example, text "晴"
        // and temperature 25 give "晴 25℃".
        assertEquals(w.getNow().getText() + " " + w.getNow().getTemperature() + "℃", tile.getLabel().toString());
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals(icon("ic_today_" + w.getNow().getCode()), tile.getIcon().getResId());

        service.onClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int[] icons = {R.id.dialog_01_iv, R.id.dialog_02_iv, R.id.dialog_03_iv};
        int[] highs = {R.id.dialog_temp_max_01_tv, R.id.dialog_temp_max_02_tv, R.id.dialog_temp_max_03_tv};
        int[] lows = {R.id.dialog_temp_min_01_tv, R.id.dialog_temp_min_02_tv, R.id.dialog_temp_min_03_tv};
        // The dialog covers three days, each with an md_ icon and separate high and low views that
        // each end in a degree sign.
        for (int i = 0; i < 3; i++) {
            Future day = w.getFuture().get(i);
            assertEquals(icon("md_" + day.getCode1()), shadowOf(((ImageView) dialog.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
            assertEquals(day.getHigh() + "°", ((TextView) dialog.findViewById(highs[i])).getText().toString());
            assertEquals(day.getLow() + "°", ((TextView) dialog.findViewById(lows[i])).getText().toString());
        }
    }

    @Test
    public void beforeAnyCityIsSavedWidgetsAndTheTileAskNothing() throws Exception {
        LiteOrm orm = MyApplication.getLiteOrm();
        // Removes the City saved by cityOne, so every widget and the tile start with no stored
        // City.
        orm.delete(orm.queryById(1, City.class));
        // The count is taken after the deletion, so any requests made during setup do not affect
        // the comparison.
        int before = server.count("http://tj.nineton.cn/");
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        shadowOf(manager).createWidget(WidgetSmallReceiver.class, R.layout.widget_now_small);
        shadowOf(manager).createWidget(WidgetMiddleReceiver.class, R.layout.widget_now_middle);
        shadowOf(manager).createWidget(WidgetLargeReceiver.class, R.layout.widget_future_day_large);
        shadowOf(manager).createWidget(WidgetTransReceiver.class, R.layout.widget_now_transparent);
        WeatherTileService service = Robolectric.buildService(WeatherTileService.class).create().get();
        bindAsTheSystem(service);
        service.onStartListening();
        settle();
        // The count must be unchanged after placing all four widgets, starting the tile listening
        // and letting pending work settle.
        assertEquals(before, server.count("http://tj.nineton.cn/"));
    }
}

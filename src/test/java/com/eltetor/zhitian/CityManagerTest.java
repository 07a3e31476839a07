/*
 * Drives the city manager and the city search under Robolectric against a local test server.
 * located() opens the main screen and waits until the located town is saved as City 1. openManager
 * follows the drawer's intent into CitiesListActivity, and openSearch follows the add button's
 * intent into SearchCityActivity, keeping that intent so the search's result can be handed back.
 * Rows are checked against the weather the server actually sent for each town. The tests cover the
 * deletion rules, late and failed replies, the one-time hint, adding a city and rejected searches.
 */
package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.util.MyApplication;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CityManagerTest extends AppTestBase {

    /** The main screen as the user has it: located in 海淀, saved as City 1; the drawer opens the manager. */
    private MainActivity located() throws Exception {
        // Granted before the activity starts, so that its first run can locate the device.
        grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The located town is saved with id 1; waiting for it ensures the manager opened next
        // lists it as the first row.
        waitFor(() -> MyApplication.getLiteOrm().queryById(1, City.class) != null);
        return main;
    }

    private CitiesListActivity openManager() throws Exception {
        return openManager(located());
    }

    private CitiesListActivity openManager(MainActivity main) {
        main.navigationView.getMenu().performIdentifierAction(R.id.city_manager_menu, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CitiesListActivity.class, intent).setup().get();
    }

    private static View row(CitiesListActivity list, int position) {
        // findViewHolderForAdapterPosition returns null until that position is laid out, so
        // callers wait for the holder before reading the row.
        return list.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(CitiesListActivity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void assertRowShowsWeather(final CitiesListActivity list, final int position, String townID) throws Exception {
        // The three checks hold in order: the row is laid out, the server has answered for that
        // town, and the row's temperature is filled in. An empty temperature means the reply
        // hasn't been bound to the row yet.
        waitFor(() -> list.recyclerView.findViewHolderForAdapterPosition(position) != null
                && server.body("http://tj.nineton.cn/Heart/index/all?city=" + townID) != null
                && rowText(list, position, R.id.city_list_item_weather_degree_tv).length() > 0);
        Weather w = sentWeather(townID);
        assertEquals(w.getCityName(), rowText(list, position, R.id.city_list_item_city_name_tv));
        assertEquals(w.getNow().getText(), rowText(list, position, R.id.city_list_item_weather_info_tv));
        assertEquals(w.getNow().getTemperature(), rowText(list, position, R.id.city_list_item_weather_degree_tv));
        ImageView icon = (ImageView) row(list, position).findViewById(R.id.city_list_item_weather_info_iv);
        // The icon resource is named weather_ followed by the condition code the server sent, so
        // the row must have loaded exactly that drawable.
        int expected = app().getResources().getIdentifier("weather_" + w.getNow().getCode(), "drawable", app().getPackageName());
        assertEquals(expected, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void managerListsSavedCitiesWithWeatherAndDeletesAllButTheFirst() throws Exception {
        MainActivity main = located();
        // Saved straight into the database before the manager opens, so it appears as row 1, after
        // the located city.
        MyApplication.getLiteOrm().save(new City("上海", "shanghai", "CHSH000000", "上海", "shanghai"));
        final CitiesListActivity list = openManager(main);
        idle();
        // On the first visit the long-press hint appears as a snackbar on the FAB layout.
        assertTrue(findText(list.addCityFabLayout, "长按卡片可以删除"));
        assertRowShowsWeather(list, 0, "CHBJ000100");
        assertRowShowsWeather(list, 1, "CHSH000000");

        // Row 0 is the default city: a long press on it only warns, and both cities stay saved.
        row(list, 0).performLongClick();
        idle();
        assertTrue(findText(list.addCityFabLayout, "默认城市不能删除"));
        assertEquals(2, MyApplication.getLiteOrm().query(City.class).size());

        row(list, 1).performLongClick();
        idle();
        assertTrue(findText(list.addCityFabLayout, "确定要删除该城市？"));
        // Only confirming through the snackbar's action deletes; the long press by itself just
        // asks.
        list.addCityFabLayout.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        List<City> saved = MyApplication.getLiteOrm().query(City.class);
        assertEquals(1, saved.size());
        assertEquals("CHBJ000100", saved.get(0).getTownID());
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void eachRowKeepsItsOwnWeatherWhenAReplyFailsOrComesLate() throws Exception {
        MainActivity main = located();
        // The latch makes the server hold the 浦东 reply until it is counted down, so that reply
        // arrives after its row is gone.
        CountDownLatch late = new CountDownLatch(1);
        String pudong = "http://tj.nineton.cn/Heart/index/all?city=CHSH000100";
        server.hold(pudong, late);
        // 昌平 is a town the weather service does not know: its row stays empty.
        MyApplication.getLiteOrm().save(new City("北京", "beijing", "CHBJ000300", "昌平", "changping"));
        MyApplication.getLiteOrm().save(new City("上海", "shanghai", "CHSH000100", "浦东", "pudong"));
        MyApplication.getLiteOrm().save(new City("上海", "shanghai", "CHSH000000", "上海", "shanghai"));
        // Request count taken before the manager opens; the wait below then proves the manager has
        // asked for 浦东 and that the reply is held in flight.
        final int asked = server.count(pudong);
        final CitiesListActivity list = openManager(main);
        waitFor(() -> server.count(pudong) == asked + 1);

        // 浦东 is deleted while its reply is still on the way; its row now shows 上海.
        row(list, 2).performLongClick();
        idle();
        list.addCityFabLayout.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Advances the main looper clock by 100 ms, so the delete and the list update it triggers
        // can run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertRowShowsWeather(list, 2, "CHSH000000");
        // Releases the held reply; it must not land on row 2, which shows 上海 since the rows
        // shifted up.
        late.countDown();
        waitFor(() -> server.body(pudong) != null);
        settle();
        assertRowShowsWeather(list, 0, "CHBJ000100");
        // Row 1 must neither pick up the late 浦东 reply nor take another row's weather.
        assertEquals("", rowText(list, 1, R.id.city_list_item_weather_degree_tv));
        assertRowShowsWeather(list, 2, "CHSH000000");
        // No row may show 浦东's name, even after its late reply has arrived.
        assertFalse(findText(list.recyclerView, "浦东"));
    }

    @Test
    public void longPressHintShowsOnTheFirstVisitOnly() throws Exception {
        ActivityController<CitiesListActivity> first = Robolectric.buildActivity(CitiesListActivity.class).setup();
        idle();
        assertTrue(findText(first.get().addCityFabLayout, "长按卡片可以删除"));
        // The first screen is fully destroyed before the second one is built, so the hint's shown
        // state must be remembered beyond the activity.
        first.pause().stop().destroy();
        CitiesListActivity second = Robolectric.buildActivity(CitiesListActivity.class).setup().get();
        idle();
        assertFalse(findText(second.addCityFabLayout, "长按卡片可以删除"));
    }

    /** Types into the search field as a user would, and lets the 500 ms debounce pass. */
    private static void type(SearchCityActivity search, String text) {
        search.editText.setText(text);
        // Advancing the clock by the debounce lets the delayed search fire; the idle that follows
        // runs whatever the search posted.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        idle();
    }

    /** The intent the manager started the search with, to hand the search's result back on. */
    private Intent searchIntent;

    private SearchCityActivity openSearch(CitiesListActivity list) {
        list.addCityFab.performClick();
        // The FAB shrinks away before the search opens; 400 ms lets that animation finish, leaving
        // its scale at 0.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0f, list.addCityFab.getScaleX(), 0.01f);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The manager asks for the search with request code 24; receiveResult later passes the
        // same intent so the result reaches the manager.
        assertEquals(24, started.requestCode);
        assertEquals(SearchCityActivity.class.getName(), started.intent.getComponent().getClassName());
        searchIntent = started.intent;
        return Robolectric.buildActivity(SearchCityActivity.class, searchIntent).setup().get();
    }

    @Test
    public void addingACityFromTheSearchShowsItInTheManager() throws Exception {
        final CitiesListActivity list = openManager();
        SearchCityActivity search = openSearch(list);

        type(search, "浦东");
        View match = search.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        // The first match for 浦东 shows its province and its town in separate fields.
        assertEquals("上海", ((TextView) match.findViewById(R.id.province_tv)).getText().toString());
        assertEquals("浦东", ((TextView) match.findViewById(R.id.city_tv)).getText().toString());
        match.performClick();

        // Picking a new city makes the search finish with RESULT_OK and return the City under
        // added_city.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("CHSH000100", ((City) result.getSerializableExtra("added_city")).getTownID());
        // The search saves the city itself, before the manager sees the result: the located city
        // plus 浦东.
        assertEquals(2, MyApplication.getLiteOrm().query(City.class).size());

        shadowOf(list).receiveResult(searchIntent, Activity.RESULT_OK, result);
        // 600 ms lets the FAB grow back to full size after the result comes in.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1f, list.addCityFab.getScaleX(), 0.01f);
        assertRowShowsWeather(list, 1, "CHSH000100");
    }

    @Test
    public void searchRejectsUnknownNamesAndSavedCities() throws Exception {
        final CitiesListActivity list = openManager();
        SearchCityActivity search = openSearch(list);

        type(search, "火星");
        // An unknown name gives a toast and clears the field for another try.
        assertEquals("无法查询到该城市信息", ShadowToast.getTextOfLatestToast());
        assertEquals("", search.editText.getText().toString());

        type(search, "海淀");
        search.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a town that is already saved is refused: the search stays open and nothing new
        // is saved.
        assertEquals("该城市已存在，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", search.editText.getText().toString());
        assertFalse(search.isFinishing());
        assertEquals(1, MyApplication.getLiteOrm().query(City.class).size());

        search.onBackPressed();
        // Backing out returns RESULT_CANCELED with no city under added_city.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(null, shadowOf(search).getResultIntent().getSerializableExtra("added_city"));
    }
}

/*
 * Tests the satellite map screen and the warning screen, each opened with the intent
 * MainActivity's drawer starts. It checks that each of the seven maps loads into the zoomable
 * view, that a double tap zooms and the hint shows only once, and that each warning button sets
 * its colour and shows text from its page. It also checks the long-press card spin with its
 * picture, that error pages leave the map and card empty, and that destroying the screens while
 * replies are held back leaves nothing running.
 */
package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MapsAndWarningsTest extends AppTestBase {

    /**
     * Builds a MainActivity, fires the menu item and returns the intent it started, so the screen
     * under test is built from that same intent.
     */
    private Intent fromDrawer(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Down and up at (50, 50), 30 ms apart; two taps 120 ms apart make the double tap used below.
     */
    private static void tap(View view, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 30, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void eachMapLoadsIntoTheZoomableView() throws Exception {
        final SatelliteImagesActivity maps = Robolectric.buildActivity(SatelliteImagesActivity.class,
                fromDrawer(R.id.satellite_images_menu)).setup().get();
        String[] entries = app().getResources().getStringArray(R.array.satellites);
        // The spinner holds the 7 entries of the satellites array, in order.
        assertEquals(7, maps.satelliteSpinner.getCount());

        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], maps.satelliteSpinner.getItemAtPosition(i));
            maps.satelliteSpinner.setSelection(i);
            // The map address follows the spinner index: index 2 requests map_2.png.
            final String map = "http://image.nmc.cn/product/map_" + i + ".png";
            waitFor(() -> server.count(map) >= 1 && shownBitmap(maps.satelliteImagesPv) != null);
            // The check is retried because the previous map may still be shown: an AssertionError
            // yields false and the wait goes on.
            waitFor(() -> {
                try {
                    assertShowsPicture(maps.satelliteImagesPv, map.substring(7), false);
                    return true;
                } catch (AssertionError notYet) {
                    return false;
                }
            });
        }

        // After 1.5 s the double-tap hint must be in the window.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(findText(maps.getWindow().getDecorView(), "双击可以放大图片"));

        long now = SystemClock.uptimeMillis();
        tap(maps.satelliteImagesPv, now);
        tap(maps.satelliteImagesPv, now + 120);
        // One double tap scales the view to 2.0.
        assertEquals(2.0f, maps.satelliteImagesPv.getScaleX(), 0.01f);

        // A second map screen, built with no drawer intent, must not show the hint again.
        SatelliteImagesActivity again = Robolectric.buildActivity(SatelliteImagesActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(findText(again.getWindow().getDecorView(), "双击可以放大图片"));
    }

    @Test
    public void eachWarningShowsItsTextOnItsColourAndALongPressSpinsTheCard() throws Exception {
        final WarningActivity warning = Robolectric.buildActivity(WarningActivity.class,
                fromDrawer(R.id.warning_menu)).setup().get();
        // Buttons, colour resources and page names are parallel arrays indexed together.
        int[] buttons = {R.id.warning_temp_bt, R.id.warning_rain_bt, R.id.warning_duiliu_bt, R.id.warning_sand_bt};
        int[] colours = {R.color.warning_temp, R.color.warning_rain, R.color.warning_duiliu, R.color.warning_sand};
        String[] pages = {"megatemperature", "downpour", "strong_convection", "dust"};

        for (int i = 0; i < buttons.length; i++) {
            final String page = "http://www.nmc.cn/publish/country/warning/" + pages[i] + ".html";
            final int before = server.count(page);
            warning.findViewById(buttons[i]).performClick();
            // The card's colour is checked right after the click, before any reply.
            assertEquals(app().getResources().getColor(colours[i]),
                    warning.warningCardView.getCardBackgroundColor().getDefaultColor());
            waitFor(() -> server.count(page) == before + 1 && server.body(page) != null);
            // The expected text is built the same way from the page: the element with id "text",
            // its first "writing" element, and its first two paragraphs joined with no separator.
            Elements ps = Jsoup.parse(server.body(page)).getElementById("text").getElementsByClass("writing").first()
                    .getElementsByTag("p");
            final String expected = ps.get(0).text() + ps.get(1).text();
            waitFor(() -> expected.equals(warning.warningContentTv.getText().toString()));
            assertEquals(Color.WHITE, warning.warningContentTv.getCurrentTextColor());
            // Lets the screen's delayed work run out before the next button.
            ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        }

        // A long press empties the text and starts turning the card; after 100 ms its rotation is
        // above 0.
        warning.warningContentTv.performLongClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("", warning.warningContentTv.getText().toString());
        assertTrue(warning.warningCardView.getRotation() > 0f);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After 1.5 s a toast is shown, and the picture from the mm131 host then fills the card's
        // image.
        assertEquals("(๑´ڡ`๑)", ShadowToast.getTextOfLatestToast());
        waitFor(() -> warning.warningCardIv.getVisibility() == View.VISIBLE && shownBitmap(warning.warningCardIv) != null);
        assertShowsPicture(warning.warningCardIv, "img1.mm131.com/standin_egg.jpg", false);
    }

    @Test
    public void pagesWithoutTheirPartsLeaveTheMapAndTheCard() throws Exception {
        // Both hosts now answer ERROR_PAGE.
        server.replace("http://www.nmc.cn/", HeaderAndTextTest.ERROR_PAGE);
        server.replace("http://m.mm131.com/", HeaderAndTextTest.ERROR_PAGE);
        // The map screen requests this page when it opens; the count shows when that request has
        // been made.
        final int pages = server.count("http://www.nmc.cn/publish/satellite/fy2.htm");
        final SatelliteImagesActivity maps = Robolectric.buildActivity(SatelliteImagesActivity.class).setup().get();
        waitFor(() -> server.count("http://www.nmc.cn/publish/satellite/fy2.htm") > pages);
        settle();
        assertEquals(null, shownBitmap(maps.satelliteImagesPv));

        final WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        final int before = server.count("http://www.nmc.cn/publish/country/warning/megatemperature.html");
        warning.findViewById(R.id.warning_temp_bt).performClick();
        waitFor(() -> server.count("http://www.nmc.cn/publish/country/warning/megatemperature.html") > before);
        settle();
        assertEquals("", warning.warningContentTv.getText().toString());

        final int eggs = server.count("http://m.mm131.com/");
        warning.warningContentTv.performLongClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The long press's request is awaited, then settle() lets the error reply be handled; the
        // image must stay hidden.
        waitFor(() -> server.count("http://m.mm131.com/") > eggs);
        settle();
        assertEquals(View.GONE, warning.warningCardIv.getVisibility());
    }

    @Test
    public void leavingBeforeThePictureArrivesEndsNothing() throws Exception {
        // One latch holds both replies until countDown(), so each screen is destroyed while its
        // request is pending.
        CountDownLatch reply = new CountDownLatch(1);
        server.hold("http://www.nmc.cn/publish/satellite/fy2.htm", reply);
        server.hold("http://m.mm131.com/", reply);
        final int maps = server.count("http://www.nmc.cn/publish/satellite/fy2.htm");
        Robolectric.buildActivity(SatelliteImagesActivity.class).setup().pause().stop().destroy();
        waitFor(() -> server.count("http://www.nmc.cn/publish/satellite/fy2.htm") > maps);

        final int eggs = server.count("http://m.mm131.com/");
        // The warning screen is kept in a controller because it is destroyed only after its long
        // press has sent its request.
        ActivityController<WarningActivity> warning = Robolectric.buildActivity(WarningActivity.class).setup();
        warning.get().warningContentTv.performLongClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(() -> server.count("http://m.mm131.com/") > eggs);
        warning.pause().stop().destroy();

        // Releasing the latch lets the late replies arrive at destroyed screens, and settle()
        // gives them time to be handled.
        reply.countDown();
        settle();
    }
}

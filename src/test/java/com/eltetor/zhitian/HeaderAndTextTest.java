/*
 * Exercises the main screen's header picture and daily text card by writing choices into the
 * default shared preferences and then launching a fresh MainActivity, which reads them at startup.
 * Each test sets preferences, launches, waits on a condition over the server's request counts or
 * the views, then compares what is shown with what the server sent. Preferences written in one
 * step of a test are still set in later steps, so each loop step changes only the keys it writes.
 * It also covers error pages, saving the header picture with the storage permission, once-a-day
 * fetching and the history dialog.
 */
package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.eltetor.zhitian.data.HistoryToday;
import com.eltetor.zhitian.data.Hitokoto;
import com.eltetor.zhitian.data.JinShan;
import com.eltetor.zhitian.data.OneImage;
import com.eltetor.zhitian.data.Quote;
import com.eltetor.zhitian.util.PreferencesLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class HeaderAndTextTest extends AppTestBase {

    /** What a site sends when it fails or changes: a page without the parts the app looks for. */
    static final String ERROR_PAGE = "<html><body><p>出错了</p></body></html>";

    /**
     * A Boolean is stored with putBoolean and any other value is cast to String. commit() is used
     * instead of apply() so the write has finished before the next launch reads it.
     */
    private static void setPref(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, (String) value).commit();
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so each call yields a new
     * activity that reads the current preferences.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Null means no picture has reached the header yet; the tests wait on and assert that.
     */
    private static Bitmap shown(MainActivity a) {
        return shownBitmap(a.weatherIv);
    }

    /**
     * Passes true as the last argument; the map and warning checks in another test class pass
     * false.
     */
    private static void assertShows(MainActivity a, String address) {
        assertShowsPicture(a.weatherIv, address, true);
    }

    @Test
    public void eachSourceLoadsItsImageIntoTheHeader() throws Exception {
        // The meimei address embeds the day of the month; on the 7th the expected address ends in
        // jandan_7.jpg.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Each row pairs a value of the "resources" preference with the picture address the header
        // must request for it.
        String[][] sources = {
                {"bing", "http://www.bing.com/az/hprichbg/rb/standin_0.jpg"},
                {"one", "http://image.wufazhuce.com/4512.jpg"},
                {"meizhi", "http://ww1.sinaimg.cn/large/gank_meizhi.jpg"},
                {"meizi", "http://img.mmjpg.com/small/standin_meizi.jpg"},
                {"meimei", "http://wx1.sinaimg.cn/mw600/jandan_" + day + ".jpg"},
                {"nationalgeographic", "http://image.nationalgeographic.com.cn/standin_ng.jpg"},
                {"artand", "http://cdn.artand.cn/standin_artand.jpg"},
        };
        for (final String[] source : sources) {
            setPref("resources", source[0]);
            final MainActivity a = launch();
            // Waits on both the request and the bitmap, since the request is counted before the
            // picture is decoded and set.
            waitFor(() -> server.count(source[1]) >= 1 && shown(a) != null);
            assertShows(a, source[1].substring(7));
        }

        // The custom source reads a local file: the picture bytes are written into the app's files
        // directory and the path is stored under CUSTOM_IMAGE_PATH, so no request is awaited.
        File custom = new File(app().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(custom)) {
            out.write(StandInServer.picture("custom/picked.png"));
        }
        setPref("resources", "custom");
        setPref(PreferencesLoader.CUSTOM_IMAGE_PATH, custom.getAbsolutePath());
        final MainActivity a = launch();
        waitFor(() -> shown(a) != null);
        assertShows(a, "custom/picked.png");
    }

    @Test
    public void errorPageOrReplyLeavesTheHeaderAndTheCardEmpty() throws Exception {
        // Each row holds a preference key, its value, and the address the server answers with
        // ERROR_PAGE. The "one" address appears twice because it feeds both the header and the
        // card.
        String[][] sources = {
                {"resources", "bing", "http://www.bing.com/HPImageArchive.aspx"},
                {"resources", "one", "http://v3.wufazhuce.com:8000/api/onelist/4512/0"},
                {"resources", "meizhi", "http://gank.io/"},
                {"resources", "meizi", "http://m.mmjpg.com/"},
                {"resources", "meimei", "http://jandan.net/"},
                {"resources", "nationalgeographic", "http://www.nationalgeographic.com.cn/"},
                {"resources", "artand", "https://m.artand.cn/"},
                {"yiyan_list", "one", "http://v3.wufazhuce.com:8000/api/onelist/4512/0"},
                {"yiyan_list", "jinshan", "http://open.iciba.com/"},
                {"yiyan_list", "quote", "http://api.avatardata.cn/MingRenMingYan/"},
                {"yiyan_list", "hitokoto", "http://api.hitokoto.cn/"},
        };
        // The card must be on, or the "yiyan_list" rows would request nothing.
        setPref("yiyan", true);
        for (final String[] source : sources) {
            server.replace(source[2], ERROR_PAGE);
            setPref(source[0], source[1]);
            // The count is taken before launch so the wait ends only on a request made by this
            // launch.
            final int before = server.count(source[2]);
            MainActivity a = launch();
            waitFor(() -> server.count(source[2]) > before);
            // Waiting for the request alone is not enough; the reply still has to be handled
            // before the checks.
            settle();
            // No crash may be recorded; the row's value is the message, so a failure names the
            // source.
            assertEquals(source[1], "[]", crashes.toString());
            // Header rows expect no bitmap in the header; card rows expect no text in the card.
            assertTrue(source[1], source[0].equals("resources") ? shown(a) == null : a.textCardTv.getText().length() == 0);
        }
    }

    @Test
    public void longPressSavesTheHeaderImageToTheGallery() throws Exception {
        final MainActivity a = launch();
        // The long press comes only once the header shows a bitmap.
        waitFor(() -> shown(a) != null);
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "zhitian");

        a.weatherIv.performLongClick();
        idle();
        // The question appears in the main content layout; clicking the snackbar action confirms
        // it and makes the activity request the storage permission.
        assertTrue(findText(a.mainContentLayout, "确定要保存图片？"));
        a.mainContentLayout.findViewById(android.support.design.R.id.snackbar_action).performClick();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // 312 is the request code the activity uses, and the answers below are sent back with the
        // same code.
        assertEquals(312, shadowOf(a).getLastRequestedPermission().requestCode);

        // The answer is delivered by hand because no system dialog runs. A denial must show the
        // toast and leave the folder missing or empty.
        a.onRequestPermissionsResult(312, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("保存图片需要获取该权限，请授予！", ShadowToast.getTextOfLatestToast());
        assertTrue(!pictures.exists() || pictures.list().length == 0);

        // The permission is granted before the second answer, so the save that follows can write;
        // exactly one non-empty file must then appear.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(312, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        waitFor(() -> pictures.exists() && pictures.list().length == 1 && pictures.listFiles()[0].length() > 0);
    }

    /**
     * A new condition is built for each activity, since every launch gives a different instance;
     * it holds once the card has any text.
     */
    private static Callable<Boolean> cardShows(final MainActivity a) {
        return () -> a.textCardTv.getText().length() > 0;
    }

    @Test
    public void dailyTextCardShowsTheChosenSource() throws Exception {
        setPref("yiyan", true);

        setPref("yiyan_list", "one");
        MainActivity a = launch();
        waitFor(cardShows(a));
        assertEquals(View.VISIBLE, a.layoutTextCard.getVisibility());
        // The expected text is the forward field of the first item in the list the server sent.
        assertEquals(sent("http://v3.wufazhuce.com:8000/api/onelist/4512/0", OneImage.class)
                .getData().getContentList().get(0).getForward(), a.textCardTv.getText().toString());

        setPref("yiyan_list", "jinshan");
        a = launch();
        waitFor(cardShows(a));
        assertEquals(sent("http://open.iciba.com/dsapi", JinShan.class).getContent(), a.textCardTv.getText().toString());
        // Only the jinshan card's text size is checked: 22, within 0.01.
        assertEquals(22.0f, a.textCardTv.getTextSize(), 0.01f);

        setPref("yiyan_list", "quote");
        a = launch();
        waitFor(cardShows(a));
        assertEquals(sent("http://api.avatardata.cn/MingRenMingYan/Random", Quote.class).getResult().famousSaying,
                a.textCardTv.getText().toString());

        setPref("yiyan_list", "hitokoto");
        a = launch();
        waitFor(cardShows(a));
        assertEquals(sent("http://api.hitokoto.cn/", Hitokoto.class).getHitokoto(), a.textCardTv.getText().toString());

        setPref("yiyan", false);
        a = launch();
        // Checked right after launch with no wait: turning the card off needs no reply.
        assertEquals(View.GONE, a.layoutTextCard.getVisibility());
    }

    @Test
    public void artandQuoteAndHitokotoAreFetchedOncePerDay() throws Exception {
        // Each cached source keeps, under its date key, the day of the year it last fetched.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String[][] cached = {
                {"resources", "artand", "artand_date", "https://m.artand.cn/"},
                {"yiyan_list", "quote", "ming_yang_day_date", "http://api.avatardata.cn/MingRenMingYan/"},
                {"yiyan_list", "hitokoto", "hitokoto_date", "http://api.hitokoto.cn/"},
        };
        setPref("yiyan", true);
        for (String[] source : cached) {
            setPref(source[0], source[1]);
            // Storing yesterday makes the next launch fetch; on January 1 this stores 0, which
            // still differs from today.
            PreferencesLoader.putDay(app(), source[2], today - 1);
            int before = server.count(source[3]);

            final MainActivity first = launch();
            // Exactly one request more than before, and the content shown.
            waitFor(() -> server.count(source[3]) == before + 1
                    && (source[1].equals("artand") ? shown(first) != null : first.textCardTv.getText().length() > 0));

            final MainActivity again = launch();
            // The second launch on the same day must show the stored result. The 300 ms sleep
            // gives a late request time to arrive before the count is checked.
            waitFor(() -> source[1].equals("artand") ? shown(again) != null : again.textCardTv.getText().length() > 0);
            Thread.sleep(300);
            assertEquals(source[1], before + 1, server.count(source[3]));
            // The artand header is a bitmap, so only the text sources compare the reused text.
            if (!source[1].equals("artand")) {
                assertEquals(first.textCardTv.getText().toString(), again.textCardTv.getText().toString());
            }

            // Rewinding the date again must force one more fetch, making the count before + 2.
            PreferencesLoader.putDay(app(), source[2], today - 1);
            launch();
            waitFor(() -> server.count(source[3]) == before + 2);
        }
    }

    @Test
    public void historyDialogShowsTodaysEvents() throws Exception {
        MainActivity a = launch();
        a.mainFab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March reads 2 and the title shows 3.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        final TextView third = (TextView) dialog.findViewById(R.id.layout_history_03_tv);
        // Waits on the third row, the last one filled.
        waitFor(() -> third.getText().length() > 0);

        assertEquals(month + "月" + day + "日", ((TextView) dialog.findViewById(R.id.layout_history_date_tv)).getText().toString());
        // The expected events are what the server sent for today's month and day with rows=3.
        HistoryToday sent = sent("http://api.avatardata.cn/HistoryToday/LookUp?key=YOUR_AVATAR_HISTORY_KEY&yue="
                + month + "&ri=" + day + "&type=1&page=1&rows=3", HistoryToday.class);
        int[] rows = {R.id.layout_history_01_tv, R.id.layout_history_02_tv, R.id.layout_history_03_tv};
        for (int i = 0; i < 3; i++) {
            HistoryToday.Result event = sent.getContents().get(i);
            // Each row reads the event's year, the 年 mark and a space, then its title.
            assertEquals(event.year + "年 " + event.title, ((TextView) dialog.findViewById(rows[i])).getText().toString());
        }

        // A day with a single event fills the first row only; a failed request leaves the rows empty.
        server.replace("http://api.avatardata.cn/HistoryToday/", "{\"error_code\":0,\"result\":[{\"year\":\"1949\",\"title\":\"大事\"}]}");
        // A new click opens a new dialog, so the latest dialog is the one with the single-event
        // reply.
        a.mainFab.performClick();
        final Dialog single = ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) single.findViewById(R.id.layout_history_01_tv)).getText().length() > 0);
        assertEquals("1949年 大事", ((TextView) single.findViewById(R.id.layout_history_01_tv)).getText().toString());
        assertEquals("", ((TextView) single.findViewById(R.id.layout_history_02_tv)).getText().toString());

        server.replace("http://api.avatardata.cn/HistoryToday/", ERROR_PAGE);
        int before = server.count("http://api.avatardata.cn/HistoryToday/");
        a.mainFab.performClick();
        // Waits for a new request rather than for text, since the failure shows nothing; settle()
        // then lets the reply be handled.
        waitFor(() -> server.count("http://api.avatardata.cn/HistoryToday/") > before);
        settle();
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_history_01_tv)).getText().toString());
    }
}

package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.google.gson.Gson;

import com.eltetor.zhitian.data.WeatherInfo;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.util.DBManager;
import com.eltetor.zhitian.util.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, located in 海淀 (北京) unless a test
 * says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
    }

    /** What would have ended the app: exceptions that reached a thread's uncaught handler. */
    protected static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void recordCrashes() {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noCrash() {
        server.forget();
        assertEquals("[]", crashes.toString());
    }

    @Before
    public void locate() {
        System.setProperty("location.city", "北京市");
        System.setProperty("location.district", "海淀区");
        // The bundled cities database is in place, as after the first launch.
        new DBManager().importDatabase().close();
    }

    /**
     * MyApplication keeps its LiteOrm, Glide its engine and disk cache, and the design library its
     * snackbar queue, in statics: each test's app gets fresh ones, so no load left unfinished or
     * cached, and no snackbar left showing, by one test stands in the next.
     */
    @After
    public void forgetStatics() throws Exception {
        Field liteOrm = MyApplication.class.getDeclaredField("liteOrm");
        liteOrm.setAccessible(true);
        liteOrm.set(null, null);
        Thread clearDisk = new Thread(() -> Glide.get(app()).clearDiskCache());
        clearDisk.start();
        clearDisk.join();
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    protected static void grantLocation() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** What the stand-in sent for this address, read as the app reads it. */
    protected static <T> T sent(String address, Class<T> type) {
        return new Gson().fromJson(server.body(address), type);
    }

    /** The weather the stand-in sent for this town. */
    protected static Weather sentWeather(String townId) {
        return sent("http://tj.nineton.cn/Heart/index/all?city=" + townId, WeatherInfo.class).getWeather().get(0);
    }

    /** The app's drawable of this name. */
    protected static int icon(String name) {
        return app().getResources().getIdentifier(name, "drawable", app().getPackageName());
    }

    /** The bitmap Glide put into the view, or null. */
    protected static Bitmap shownBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Glide scales the picture to the view (centre-crop or fit-centre): the scale it used tells
     * which of the stand-in's pictures (their sizes differ) the view shows.
     */
    protected static void assertShowsPicture(ImageView view, String address, boolean centerCrop) {
        int[] size = StandInServer.size(address);
        float x = view.getWidth() / (float) size[0];
        float y = view.getHeight() / (float) size[1];
        Bitmap shown = shownBitmap(view);
        if (centerCrop) {
            float scale = Math.max(x, y);
            String description = shadowOf(shown).getDescription();
            assertTrue(address + ": " + description, description.contains("scale=" + scale + " " + scale));
        } else {
            float scale = Math.min(x, y);
            assertEquals(address, (int) (scale * size[0]) + "x" + (int) (scale * size[1]),
                    shown.getWidth() + "x" + shown.getHeight());
        }
    }

    /** True when a TextView under the view shows exactly this text (a snackbar, a dialog row). */
    protected static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the reply the app is waiting for arrive, and the callback it starts run out. */
    protected static void settle() throws Exception {
        Thread.sleep(300);
        idle();
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}

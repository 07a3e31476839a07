/*
 * Walks a first launch through Robolectric. The databases folder is removed and the launcher
 * activity is started. The test then checks that the bundled city database is copied and answers a
 * district query, and that the fine-location permission is requested and a refusal shows a toast.
 * It also checks that no request reaches tj.nineton.cn while no City is stored, even after a
 * restart and a pull to refresh.
 */
package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.util.DBManager;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.PreferencesLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchCopiesCitiesAndAsksForLocation() throws Exception {
        // A new install: not even the databases folder is there yet.
        File copy = new File("data/data/com.eltetor.zhitian/databases/cities.db");
        // The folder must already exist here, because listFiles gives null for a missing directory
        // and this loop would then throw. The assertTrue fails the test on any file that cannot be
        // removed.
        for (File file : copy.getParentFile().listFiles()) {
            assertTrue(file.delete());
        }
        // A directory can only be deleted once it is empty, so this step has to come after the
        // loop.
        assertTrue(copy.getParentFile().delete());
        assertTrue(app() instanceof MyApplication);

        // Resolving the launcher intent checks that the manifest makes MainActivity the entry
        // point, so the app starts the way the home screen would start it.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();

        // The flag reads as true while it is unset. The test waits until the app stores it as
        // false, which marks the copy as finished.
        waitFor(() -> !PreferencesLoader.getBoolean(app(), "import_data", true));
        assertTrue(copy.exists());
        // An empty result would throw on get(0) instead of failing the assert.
        List<City> found = new DBManager().selectCity(new DBManager().importDatabase(), "海淀");
        assertEquals("CHBJ000100", found.get(0).getTownID());

        // Location permission was not granted: the app asks for it, and a refusal shows the toast.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // The refusal comes back with request code 814, the way the system would deliver it.
        activity.onRequestPermissionsResult(814, asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("本软件需要定位权限，请授予！", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().toString().contains("tj.nineton.cn"));

        // With no City stored, coming back to the screen and pulling to refresh ask nothing either.
        controller.pause().stop().restart().start().resume();
        // mListener is private in the support SwipeRefreshLayout, so reflection is used to fire
        // the same callback a pull gesture fires. If the library renames that field, this line
        // breaks.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        // Runs the main-looper tasks due within the next second, so any refresh work that was
        // posted has run before the check.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(server.requests().toString().contains("tj.nineton.cn"));
    }
}

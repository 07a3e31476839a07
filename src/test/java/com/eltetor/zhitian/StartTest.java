package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.util.DBManager;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.PreferencesLoader;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchCopiesCitiesAndAsksForLocation() throws Exception {
        File copy = new File("data/data/com.eltetor.zhitian/databases/cities.db");
        assertTrue(copy.delete());
        assertTrue(app() instanceof MyApplication);

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        waitFor(() -> !PreferencesLoader.getBoolean(app(), "import_data", true));
        assertTrue(copy.exists());
        List<City> found = new DBManager().selectCity(new DBManager().importDatabase(), "海淀");
        assertEquals("CHBJ000100", found.get(0).getTownID());

        // Location permission was not granted: the app asks for it, and a refusal shows the toast.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        activity.onRequestPermissionsResult(814, asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("本软件需要定位权限，请授予！", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().toString().contains("tj.nineton.cn"));
    }
}

/*
 * Opens the about screen from the main drawer and checks its title, and that the version text
 * matches the package's versionName. It then checks each row: the profile row starts a view
 * intent, the advice row starts a mailto intent, and the protocol row shows a dialog containing
 * the protocol text. Finally it turns on activity checking, so that starting an intent no app
 * resolves fails, and expects the advice row to answer with a toast instead.
 */
package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersionAndOpensEachRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.about_menu, 0);
        // Under Robolectric the drawer item only records the intent it starts, so the test builds
        // AboutActivity from that recorded intent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("关于", about.toolbar.getTitle().toString());
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // The version text must equal the manifest's versionName, which the build sets to 1.0.
        assertEquals("1.0", version);
        assertEquals(version, about.appVersionTv.getText().toString());

        about.findViewById(R.id.about_coolapk_layout).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.coolapk.com/u/000000", link.getDataString());

        idle();
        about.findViewById(R.id.about_advice_layout).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@mail.example", mail.getDataString());

        idle();
        about.findViewById(R.id.about_protocol_layout).performClick();
        // The protocol row opens a dialog, not an activity, so the latest dialog is checked
        // instead of a started intent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(findText(dialog.getWindow().getDecorView(), app().getString(R.string.protocol)));

        // With no mail app to take it, the advice row says so and the screen stays.
        shadowOf(app()).checkActivities(true);
        // This comes last because, once activity checking is on, any further intent without a
        // matching activity would fail.
        idle();
        about.findViewById(R.id.about_advice_layout).performClick();
        assertEquals("没有可以发送邮件的应用", ShadowToast.getTextOfLatestToast());
    }
}

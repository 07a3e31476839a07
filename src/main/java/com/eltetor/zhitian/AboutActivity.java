/*
 * Shows an about screen: once the layout is set, the views are bound, the toolbar becomes the
 * action bar and the version text is filled in. Each tappable row does one of three things: it
 * opens a web page through an ACTION_VIEW intent, starts an email through ACTION_SENDTO, or shows
 * a dialog with the open-source notice. ButterKnife wires the click handlers from the annotations,
 * so the layout must contain every annotated id.
 */
package com.eltetor.zhitian;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eltetor.zhitian.util.AppVersion;

public class AboutActivity extends AppCompatActivity {

    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.about_app_version_tv)
    TextView appVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // initLayout must run after setContentView, because ButterKnife.bind looks up the
        // annotated views in the layout that was just inflated.
        initLayout();
    }

    private void initLayout() {
        ButterKnife.bind(this);

        toolbar.setTitle("关于");
        toolbar.setTitleTextColor(Color.WHITE);
        // The title and its color are set before setSupportActionBar hands the toolbar to the
        // activity as its action bar.
        setSupportActionBar(toolbar);

        appVersionTv.setText(AppVersion.getAppVersion(this));
    }

    @OnClick(R.id.about_googleplus_layout)
    public void followMeOnGooglePlus() {
        String googleplus = "https://plus.google.com/+ExampleDeveloper";

        // openUrl only builds the intent; this call hands it to whichever app handles the link.
        startActivity(openUrl(googleplus));
    }

    @OnClick(R.id.about_coolapk_layout)
    public void followMeOnCoolapk() {
        String coolapk = "http://www.coolapk.com/u/000000";

        startActivity(openUrl(coolapk));
    }

    @OnClick(R.id.about_advice_layout)
    public void sendAdvice() {
        // ACTION_SENDTO with a mailto URI limits the choice to email apps; a device may have none.
        String url = "mailto:developer@mail.example";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以发送邮件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.about_joker_layout)
    public void aboutJoker() {
        String joker = "https://github.com/example-contributor";

        startActivity(openUrl(joker));
    }

    @OnClick(R.id.about_designer_layout)
    public void aboutDesigner() {
        String designer = "https://500px.com/example-designer";

        startActivity(openUrl(designer));
    }

    @OnClick(R.id.about_protocol_layout)
    public void aboutProtocol() {
        showProtocol();
    }

    /**
     * Shared by every link handler: parses the string into a Uri and wraps it in an ACTION_VIEW
     * intent without starting it, so the caller decides when to launch it.
     */
    private Intent openUrl(String url) {
        Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private void showProtocol() {
        Dialog dialog = new Dialog(this);

        dialog.setTitle("感谢开源世界");
        // Inflated with a null parent because setContentView on the dialog supplies the container.
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_protocol, null);

        dialog.setContentView(layout);

        // 获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();

        // The window size is changed only after the content is set. These values are raw pixels,
        // so the dialog keeps the same 1000 by 600 pixel size on every screen density.
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        wlp.width = 1000;
        wlp.height = 600;
        dialogWindow.setAttributes(wlp);

        dialog.show();
    }

}

/*
 * Shows the weather for the device's location. A Baidu location fix gives a city and district
 * name, getLocation matches them against the database that DBManager imports, stores the match as
 * the City row with id 1 through LiteOrm, and requestWeather asks for the current, five-day and
 * hourly weather for that row's town ID to fill the cards. On every resume, a header image and an
 * optional text card are loaded from sources chosen in the default shared preferences, and some of
 * them are cached for the day. The City row with id 1 is the shared state that ties the location
 * fix to onRestart and pull-to-refresh, and updateTime carries the last weather stamp to the
 * refresh snackbar. Location starts only once the fine-location permission is held, and the town
 * database is first imported on a background thread.
 */
package com.eltetor.zhitian;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.eltetor.zhitian.data.BingImage;
import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.Future24H;
import com.eltetor.zhitian.data.HistoryToday;
import com.eltetor.zhitian.data.Hitokoto;
import com.eltetor.zhitian.data.JinShan;
import com.eltetor.zhitian.data.MeiZhi;
import com.eltetor.zhitian.data.OneImage;
import com.eltetor.zhitian.data.Quote;
import com.eltetor.zhitian.data.WeatherInfo;
import com.eltetor.zhitian.data.entity.BingPic;
import com.eltetor.zhitian.data.entity.ContentList;
import com.eltetor.zhitian.data.entity.Future;
import com.eltetor.zhitian.data.entity.Hourly;
import com.eltetor.zhitian.data.entity.One;
import com.eltetor.zhitian.data.entity.Result;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.util.DBManager;
import com.eltetor.zhitian.util.HttpUtil;
import com.eltetor.zhitian.util.ImageHelper;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.NetworkUtil;
import com.eltetor.zhitian.util.PreferencesLoader;
import com.eltetor.zhitian.util.RetrofitFactory;
import com.eltetor.zhitian.util.TimerHelper;
import com.eltetor.zhitian.util.Weather24HourView;
import com.litesuits.orm.LiteOrm;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements OnTouchListener so that a single onTouch handler can raise any of the six cards while
 * it is pressed.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    private static final String TAG = "MainActivity";

    /**
     * These base URLs each go to a new RetrofitFactory on every request. The key, id, endpoint,
     * version and platform constants are passed unchanged as arguments to the API calls.
     */
    private static final String HTTP_AVATAR = "http://api.avatardata.cn/HistoryToday/";
    private static final String AVATAR_KEY = "YOUR_AVATAR_HISTORY_KEY";
    private static final String HTTP_AVATAR_QUOTE = "http://api.avatardata.cn/MingRenMingYan/";
    private static final String AVATAR_QUOTE_KEY = "YOUR_AVATAR_QUOTE_KEY";
    private static final String HTTP_ONE_APP = "http://v3.wufazhuce.com:8000/api/";
    private static final String ONE_APP_ENDPOINT = "wdj";
    private static final String ONE_APP_VERSION = "4.0.2";
    private static final String ONE_APP_ID = "YOUR_ONE_DEVICE_ID";
    private static final String ONE_APP_PLATFORM = "android";
    private static final String HTTP_JINSHAN = "http://open.iciba.com/";
    private static final String HTTP_HITOKOTO = "http://api.hitokoto.cn/";
    private static final String HTTP_BING = "http://www.bing.com/";
    private static final String HTTP_GANK = "http://gank.io/api/data/";
    private static final String HTTP_WEATHER = "http://tj.nineton.cn/Heart/index/";

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Header image. Every image source in getImage loads into it, and a long press set up in
     * saveImage offers to save what it shows.
     */
    @BindView(R.id.weather_info_iv)
    ImageView weatherIv;
    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.main_content_layout)
    CoordinatorLayout mainContentLayout;
    @BindView(R.id.main_fab)
    FloatingActionButton mainFab;
    @BindView(R.id.draw_layout)
    DrawerLayout drawLayout;
    @BindView(R.id.navigation_view)
    NavigationView navigationView;
    /**
     * Not bound by ButterKnife, because it lives in the navigation header view rather than the
     * content layout. initLayout looks it up, and setBarName writes the city name into it.
     */
    private TextView naviHeaderTv;

    @BindView(R.id.card_view_weather_now)
    CardView cardViewWeatherNow;
    @BindView(R.id.weather_now_info_iv)
    ImageView weatherNowInfoIv;
    @BindView(R.id.weather_now_info_tv)
    TextView weatherNowInfoTv;
    @BindView(R.id.weather_now_degree)
    TextView weatherNowDegreeTv;
    @BindView(R.id.weather_degree_min_tv)
    TextView minDegreeTv;
    @BindView(R.id.weather_degree_max_tv)
    TextView maxDegreeTv;

    @BindView(R.id.card_view_weather_24h)
    CardView cardViewWeather24H;
    /**
     * Receives the six hourly temperatures that setFuture24HInfo gathers.
     */
    @BindView(R.id.weather_24_view)
    Weather24HourView weather24HourView;
    /**
     * Six hourly slots, filled from hourly entries 0, 2, 4, 6, 8 and 10 in that order.
     */
    @BindView(R.id.h24_01_iv)
    ImageView h2401Iv;
    @BindView(R.id.h24_02_iv)
    ImageView h2402Iv;
    @BindView(R.id.h24_03_iv)
    ImageView h2403Iv;
    @BindView(R.id.h24_04_iv)
    ImageView h2404Iv;
    @BindView(R.id.h24_05_iv)
    ImageView h2405Iv;
    @BindView(R.id.h24_06_iv)
    ImageView h2406Iv;
    @BindView(R.id.future_time_tv_01)
    TextView h2401Tv;
    @BindView(R.id.future_time_tv_02)
    TextView h2402Tv;
    @BindView(R.id.future_time_tv_03)
    TextView h2403Tv;
    @BindView(R.id.future_time_tv_04)
    TextView h2404Tv;
    @BindView(R.id.future_time_tv_05)
    TextView h2405Tv;
    @BindView(R.id.future_time_tv_06)
    TextView h2406Tv;

    @BindView(R.id.card_view_weather_future)
    CardView cardViewWeatherFuture;
    @BindView(R.id.future_min_01_tv)
    TextView min01Tv;
    @BindView(R.id.future_min_02_tv)
    TextView min02Tv;
    @BindView(R.id.future_min_03_tv)
    TextView min03Tv;
    @BindView(R.id.future_min_04_tv)
    TextView min04Tv;
    @BindView(R.id.future_min_05_tv)
    TextView min05Tv;
    @BindView(R.id.future_max_01_tv)
    TextView max01Tv;
    @BindView(R.id.future_max_02_tv)
    TextView max02Tv;
    @BindView(R.id.future_max_03_tv)
    TextView max03Tv;
    @BindView(R.id.future_max_04_tv)
    TextView max04Tv;
    @BindView(R.id.future_max_05_tv)
    TextView max05Tv;
    @BindView(R.id.future_weather_01_iv)
    ImageView weather01Iv;
    @BindView(R.id.future_weather_02_iv)
    ImageView weather02Iv;
    @BindView(R.id.future_weather_03_iv)
    ImageView weather03Iv;
    @BindView(R.id.future_weather_04_iv)
    ImageView weather04Iv;
    @BindView(R.id.future_weather_05_iv)
    ImageView weather05Iv;
    /**
     * Only the fourth and fifth forecast columns get a day label written from the response.
     */
    @BindView(R.id.future_day_03)
    TextView day03Tv;
    @BindView(R.id.future_day_04)
    TextView day04Tv;

    @BindView(R.id.card_view_weather_content)
    CardView cardViewWeatherContent;
    @BindView(R.id.content_air_quality_tv)
    TextView weatherQualityTv;
    @BindView(R.id.content_wind_tv)
    TextView windTv;
    @BindView(R.id.content_air_humidity_tv)
    TextView airHumidityTv;
    @BindView(R.id.content_sun_set_tv)
    TextView sunsetTv;
    @BindView(R.id.content_sun_rise_tv)
    TextView sunriseTv;

    @BindView(R.id.card_view_weather_suggestion)
    CardView cardViewWeatherSuggestion;
    @BindView(R.id.suggestion_wear_tv)
    TextView sWearTv;
    @BindView(R.id.suggestion_sport_tv)
    TextView sSportTv;
    @BindView(R.id.suggestion_travel_tv)
    TextView sTravelTv;
    @BindView(R.id.suggestion_flu_tv)
    TextView sFluTv;

    @BindView(R.id.layout_text_card)
    CardView layoutTextCard;
    @BindView(R.id.layout_text_card_tv)
    TextView textCardTv;

    /**
     * Holds the located City. Every lookup in this class reads the row with id 1.
     */
    private LiteOrm liteorm;
    /**
     * Application context from MyApplication, used for Glide loads and preference access.
     * Glide.with on an application context ties a load to the application's lifetime rather than
     * this activity's.
     */
    private Context context;
    private LocationClient locationClient;
    private MyLocationListener locationListener;
    /**
     * Written only by setWeatherInfo and shown by the refresh snackbar, so it stays null until the
     * first weather response arrives.
     */
    private String updateTime;

    /**
     * Read from the import_data preference, which stays true until the background import in
     * importDataBase finishes and sets it to false.
     */
    private boolean importData;
    /**
     * The header, text card and history requests end here when they fail or the reply lacks what
     * they read: what is shown stays as it was.
     */
    private final Consumer<Throwable> ignoreError = new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because bind looks up the
        // annotated views in it.
        setContentView(R.layout.layout_drawer_layout);

        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        ButterKnife.bind(this);

        context = MyApplication.getContext();

        // The default is true, so the first launch imports. A launch that starts before a previous
        // import thread has cleared the flag imports again.
        importData = PreferencesLoader.getBoolean(this, "import_data", true);
        if (importData) {
            importDataBase();
        }

        // Location is requested before the layout is wired. Weather itself arrives later, through
        // a location fix, onRestart or a pull to refresh.
        requestPermission();
        initLayout();

    }

    /**
     * When the permission is missing, the answer comes back to onRequestPermissionsResult under
     * request code 814, which starts location on a grant. When the permission is already held,
     * location starts only if NetworkUtil reports a connection; otherwise only a toast is shown.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this
                , Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                    , 814);
        } else if (NetworkUtil.isNetworkConnected()) {
            initLocation();
        } else {
            Toast.makeText(this, "无网络连接，请先连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void initLayout() {
        // Fetched here so that onRestart, the refresh listener and the location callbacks, all of
        // which run after onCreate, can query the City table.
        liteorm = MyApplication.getLiteOrm();

        // All six cards share the onTouch handler, which tells them apart by view id.
        cardViewWeatherNow.setOnTouchListener(this);
        cardViewWeather24H.setOnTouchListener(this);
        cardViewWeatherFuture.setOnTouchListener(this);
        cardViewWeatherContent.setOnTouchListener(this);
        cardViewWeatherSuggestion.setOnTouchListener(this);
        layoutTextCard.setOnTouchListener(this);

        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raises the button on every click; nothing in this class lowers it again.
                mainFab.setTranslationZ(8.0f);

                final Dialog dialog = new Dialog(MainActivity.this);
                // requestFeature must be called before content is added to the window, so it comes
                // before setContentView here.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View layout = LayoutInflater.from(MainActivity.this)
                        .inflate(R.layout.layout_history_today, null);
                dialog.setContentView(layout);

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
                // LayoutParams width and height are in pixels, so the dialog's physical size
                // depends on the screen density.
                wlp.width = 1000;
                wlp.height = 800;
                dialogWindow.setAttributes(wlp);

                final TextView dateTv = (TextView) layout.findViewById(R.id.layout_history_date_tv);
                final TextView content01Tv = (TextView) layout.findViewById(R.id.layout_history_01_tv);
                final TextView content02Tv = (TextView) layout.findViewById(R.id.layout_history_02_tv);
                final TextView content03Tv = (TextView) layout.findViewById(R.id.layout_history_03_tv);

                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so 1 is added. The same month value goes into both
                // the label and the request.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String date = month + "月" + day + "日";
                dateTv.setText(date);

                // The month and day select the events. The key and the three trailing integers are
                // passed unchanged to getHistoryToday.
                RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_AVATAR);
                Observable<HistoryToday> historyTodayObservable =
                        retrofitFactory
                                .getApiInterface()
                                .getHistoryToday(AVATAR_KEY, month, day, 1, 1, 3);

                // The request runs on the io scheduler and the result is delivered on the main
                // thread, because the callback writes into the dialog's text views.
                historyTodayObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<HistoryToday>() {
                            @Override
                            public void accept(@NonNull HistoryToday historyToday) throws Exception {
                                List<HistoryToday.Result> results = historyToday.getContents();
                                // Up to three results are read; rows without one stay empty. The
                                // rows are filled when the response arrives, after the dialog has
                                // already been shown.
                                for (int i = 0; i < Math.min(3, results.size()); i++) {
                                    HistoryToday.Result result = results.get(i);
                                    if (i == 0) {
                                        String content = result.year + "年 " + result.title;
                                        content01Tv.setText(content);
                                    } else if (i == 1) {
                                        String content = result.year + "年 " + result.title;
                                        content02Tv.setText(content);
                                    } else {
                                        String content = result.year + "年 " + result.title;
                                        content03Tv.setText(content);
                                    }
                                }
                            }
                        }, ignoreError);

                dialog.show();

            }
        });

        toolbar.setNavigationIcon(R.drawable.navigation_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawLayout.openDrawer(Gravity.LEFT);
            }
        });

        // getHeaderView(0) returns the first header of the NavigationView. Its text view then
        // mirrors the city title through setBarName.
        View headerView = navigationView.getHeaderView(0);
        naviHeaderTv = (TextView) headerView.findViewById(R.id.navi_header_tv);

        // Each known item opens its screen and closes the drawer. Returning true marks the item as
        // selected, even for an id that matches none of the five cases.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@android.support.annotation.NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.city_manager_menu:
                        Intent cityManagerIntent = new Intent(MainActivity.this, CitiesListActivity.class);
                        MainActivity.this.startActivity(cityManagerIntent);
                        drawLayout.closeDrawers();
                        break;
                    case R.id.satellite_images_menu:
                        Intent satelliteIntent = new Intent(MainActivity.this, SatelliteImagesActivity.class);
                        MainActivity.this.startActivity(satelliteIntent);
                        drawLayout.closeDrawers();
                        break;
                    case R.id.warning_menu:
                        Intent warningIntent = new Intent(MainActivity.this, WarningActivity.class);
                        MainActivity.this.startActivity(warningIntent);
                        drawLayout.closeDrawers();
                        break;
                    case R.id.setting_menu:
                        Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
                        MainActivity.this.startActivity(settingIntent);
                        drawLayout.closeDrawers();
                        break;
                    case R.id.about_menu:
                        Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
                        MainActivity.this.startActivity(aboutIntent);
                        drawLayout.closeDrawers();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Runs on a plain thread so that onCreate is not held up by the import. The flag is cleared
     * only after importDatabase returns, so an import that throws leaves it true for the next
     * launch.
     */
    private void importDataBase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager dbManager = new DBManager();
                dbManager.importDatabase();
                PreferencesLoader.putBoolean(MainActivity.this, "import_data", false);
            }
        }).start();
    }

    /**
     * The header image and text card reload on every resume, so a changed image source or text
     * card preference takes effect when the user returns. setSwipeRefresh and saveImage only set
     * listeners again, replacing the ones set before.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getImage();
        yiYanShow();
        setSwipeRefresh();
        saveImage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example from the city manager, reloads the weather for the
        // stored City with id 1, once a location fix has saved that row.
        City city = liteorm.queryById(1, City.class);
        if (city != null) {
            String cityId = city.getTownID();
            requestWeather(cityId);
        }
    }

    /**
     * Writes the same name into the collapsing toolbar and the drawer header. Colors and text
     * appearance are applied again on each call, before the title is set.
     */
    private void setBarName(String cityName) {
        toolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        toolbarLayout.setExpandedTitleColor(Color.WHITE);

        toolbarLayout.setCollapsedTitleTextAppearance(R.style.Collapsing_Text);
        toolbarLayout.setExpandedTitleTextAppearance(R.style.Collapsing_Text);
        toolbarLayout.setTitle(cityName);

        naviHeaderTv.setText(cityName);

    }

    /**
     * Picks the text card source from the yiyan_list preference, which defaults to one. The one
     * and jinshan sources always make a request. The quote and hitokoto sources show their stored
     * text instead whenever TimerHelper.isTheSameDay holds for their date key. An unrecognized
     * value leaves the card visible with whatever text it had.
     */
    private void yiYanShow() {
        // Day of the year from 1 to 366, passed to TimerHelper together with each source's date
        // key.
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        boolean isYiYanShow = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("yiyan", false);

        // The yiyan preference defaults to false, so the card stays hidden until it is turned on.
        if (isYiYanShow) {
            layoutTextCard.setVisibility(View.VISIBLE);

            String yiYanList = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("yiyan_list", "one");

            if ("one".equals(yiYanList)) {
                oneYiYan();
            } else if ("jinshan".equals(yiYanList)) {
                jinshanYiYan();
            } else if ("quote".equals(yiYanList)) {
                if (TimerHelper.isTheSameDay(dayOfYear, "ming_yang_day_date")) {
                    textCardTv.setTextSize(18.0f);
                    textCardTv.setText(PreferencesLoader
                            .getData(MyApplication.getContext(), "quote", "Nothing"));
                } else {
                    avatarQuote();
                }
            } else if ("hitokoto".equals(yiYanList)) {

                if (TimerHelper.isTheSameDay(dayOfYear, "hitokoto_date")) {
                    textCardTv.setTextSize(18.0f);
                    textCardTv.setText(PreferencesLoader
                            .getData(MyApplication.getContext(), "hitokoto", "Nothing"));
                } else {
                    getHitokoto();
                }

            }
        } else {
            layoutTextCard.setVisibility(View.GONE);
        }
    }

    /**
     * Makes two chained requests. The first entry of the first reply's data list is passed as the
     * date argument of the second request, and the first content item of the second reply supplies
     * the card text.
     */
    private void oneYiYan() {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_ONE_APP);
        retrofitFactory.getApiInterface()
                .getOneInfo(ONE_APP_ENDPOINT
                        , ONE_APP_VERSION
                        , ONE_APP_ID
                        , ONE_APP_PLATFORM)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<One>() {
                    @Override
                    public void accept(@NonNull One oneBean) throws Exception {
                        // The first request is observed on io because this step only starts the
                        // next request. An empty list throws here, which ends in ignoreError and
                        // leaves the card unchanged.
                        String date = oneBean.getData().get(0);
                        new RetrofitFactory(HTTP_ONE_APP).getApiInterface()
                                .getOneImage(date
                                        , ONE_APP_ENDPOINT
                                        , ONE_APP_VERSION
                                        , ONE_APP_ID
                                        , ONE_APP_PLATFORM)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Function<OneImage, ContentList>() {
                                    @Override
                                    public ContentList apply(@NonNull OneImage oneImage) throws Exception {
                                        // This map comes after observeOn, so it runs on the main
                                        // thread. An empty content list throws here and reaches
                                        // ignoreError.
                                        return oneImage.getData().getContentList().get(0);
                                    }
                                })
                                .subscribe(new Consumer<ContentList>() {
                                    @Override
                                    public void accept(@NonNull ContentList contentList) throws Exception {
                                        textCardTv.setTextSize(18.0f);
                                        textCardTv.setText(contentList.getForward());
                                    }
                                }, ignoreError);
                    }
                }, ignoreError);
    }

    /**
     * Fetched on every resume with no daily cache. It uses a larger text size, 22, than the other
     * sources, which use 18.
     */
    private void jinshanYiYan() {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_JINSHAN);
        retrofitFactory
                .getApiInterface()
                .getJinShanInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JinShan>() {
                    @Override
                    public void accept(@NonNull JinShan jinShan) throws Exception {
                        // Each source sets the text size itself, because the card is shared and
                        // jinshan uses a different size.
                        textCardTv.setTextSize(22.0f);
                        textCardTv.setText(jinShan.getContent());
                    }
                }, ignoreError);
    }

    /**
     * Stores the saying under the quote key. yiYanShow shows that stored text instead of
     * requesting again whenever its day check holds.
     */
    private void avatarQuote() {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_AVATAR_QUOTE);
        retrofitFactory
                .getApiInterface()
                .getQuote(AVATAR_QUOTE_KEY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Quote>() {
                    @Override
                    public void accept(@NonNull Quote quote) throws Exception {
                        String saying = quote.getResult().famousSaying;
                        textCardTv.setTextSize(18.0f);
                        textCardTv.setText(saying);
                        PreferencesLoader.putData(MyApplication.getContext(), "quote", saying);
                    }
                }, ignoreError);
    }

    /**
     * Stores the text under the hitokoto key, which yiYanShow reads back when the hitokoto_date
     * check holds.
     */
    private void getHitokoto() {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_HITOKOTO);
        retrofitFactory
                .getApiInterface()
                .getHitokoto()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Hitokoto>() {
                    @Override
                    public void accept(@NonNull Hitokoto hitokoto) throws Exception {
                        String content = hitokoto.getHitokoto();
                        textCardTv.setTextSize(18.0f);
                        textCardTv.setText(content);
                        PreferencesLoader.putData(MyApplication.getContext(), "hitokoto", content);
                    }
                }, ignoreError);
    }

    /**
     * Shown once only. is_first is cleared right after the snackbar is shown, and again when its
     * action is tapped. It is called only from the location permission grant, 1.5 seconds after
     * the grant.
     */
    private void showNoti() {
        boolean isFirst = PreferencesLoader.getBoolean(this, "is_first", true);
        if (isFirst) {
            Snackbar.make(mainContentLayout, "首页图片每日更新且可以在设置中更换图片源", Snackbar.LENGTH_LONG)
                    .setAction("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(context, "长按图片可以保存", Toast.LENGTH_SHORT).show();
                            PreferencesLoader.putBoolean(MainActivity.this, "is_first", false);
                        }
                    })
                    .show();
            PreferencesLoader.putBoolean(this, "is_first", false);
        }
    }

    /**
     * A long press asks for confirmation first. Saving needs WRITE_EXTERNAL_STORAGE; when that is
     * missing, request code 312 routes the answer to onRequestPermissionsResult, which calls
     * imageSaved on a grant. Returning true consumes the long press.
     */
    private void saveImage() {
        weatherIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Snackbar.make(mainContentLayout, "确定要保存图片？", Snackbar.LENGTH_LONG)
                        .setAction("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ContextCompat.checkSelfPermission(MainActivity.this
                                        , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this
                                            , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 312);
                                } else {
                                    imageSaved();
                                }
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    private void imageSaved() {
        weatherIv.setDrawingCacheEnabled(true);
        // copy makes a separate bitmap, so destroying the drawing cache on the next line does not
        // affect what the thread saves.
        final Bitmap bitmap = weatherIv.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
        weatherIv.destroyDrawingCache();

        // The gallery write runs on its own thread. The toast below appears as soon as the thread
        // starts, without waiting for the write to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageHelper.saveImageToGallery(MainActivity.this, bitmap);
            }
        }).start();

        Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
    }

    /**
     * The listener is registered before requestLocation starts the client, so the first fix
     * already reaches MyLocationListener.
     */
    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);

        requestLocation();
    }

    /**
     * Options are applied before start, so the client runs with address lookup from its first fix.
     */
    private void requestLocation() {
        setupLocation();
        locationClient.start();
    }

    private void setupLocation() {
        LocationClientOption option = new LocationClientOption();
        // Address lookup supplies the city and district names that onReceiveLocation needs.
        // Without them it returns early.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    /**
     * Pulling down reloads the weather for the stored town. The spinner stops after a fixed one
     * second, not when the responses arrive.
     */
    private void setSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // As in onRestart, nothing is requested until a City row with id 1 exists.
                City city = liteorm.queryById(1, City.class);
                if (city != null) {
                    String cityId = city.getTownID();
                    requestWeather(cityId);
                }

                // After one second the snackbar shows updateTime as it stands at that moment. If
                // the new response has not arrived yet, that is the previous stamp.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        Snackbar.make(mainContentLayout, updateTime, Snackbar.LENGTH_SHORT).show();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Fills the now, five-day, detail and suggestion cards from one Weather. Forecast indexes 0 to
     * 4 are read, so the forecast must have at least five entries.
     */
    private void setWeatherInfo(Weather weather) {

        String time = weather.getLastUpdate();
        // Keeps month-day and hour:minute of the update stamp: "2017-05-12T10:30:00+08:00" gives
        // "更新于: 05-12 10:30". The stamp must be at least 16 characters long, or substring throws.
        updateTime = "更新于: " + time.substring(5, 10) + " " + time.substring(11, 16);

        int id = 0;
        // The icons preference chooses a drawable name prefix, and the response's weather code is
        // appended to it. For example, elegant with code 4 gives weather_4, which getIdentifier
        // looks up in this package at run time. getIdentifier returns 0 when no drawable has that
        // name, and id also stays 0 for an unrecognized preference value.
        String iconResources = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("icons", "elegant");

        if (iconResources.equals("elegant")) {
            String weatherNowCode = "weather_" + weather.getNow().getCode();
            id = getResources().getIdentifier(weatherNowCode, "drawable", "com.eltetor.zhitian");
        } else if (iconResources.equals("fresh")) {
            String weatherNowCode = "ic_today_" + weather.getNow().getCode();
            id = getResources().getIdentifier(weatherNowCode, "drawable", "com.eltetor.zhitian");
        } else if (iconResources.equals("goods")) {
            String weatherNowCode = "zhitian_" + weather.getNow().getCode();
            id = getResources().getIdentifier(weatherNowCode, "drawable", "com.eltetor.zhitian");
        } else if (iconResources.equals("md")) {
            String weatherNowCode = "md_" + weather.getNow().getCode();
            id = getResources().getIdentifier(weatherNowCode, "drawable", "com.eltetor.zhitian");
        } else if (iconResources.equals("min")) {
            String weatherCode = "min_" + weather.getNow().getCode();
            id = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
        }

        weatherNowInfoIv.setImageResource(id);
        weatherNowInfoTv.setText(weather.getNow().getText());
        weatherNowDegreeTv.setText(weather.getNow().getTemperature());
        // Today's low and high come from the first forecast entry, not from the now block.
        minDegreeTv.setText(String.valueOf(weather.getFuture().get(0).getLow()));
        maxDegreeTv.setText(String.valueOf(weather.getFuture().get(0).getHigh()));

        // i runs from 0 to 4, one pass per forecast column. Icons use code1 with the same prefix
        // rule as the current icon.
        for (int i = 0; i <= 4; i++) {
            int image = 0;
            if (iconResources.equals("elegant")) {
                String weatherCode = "weather_" + weather.getFuture().get(i).getCode1();
                image = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            } else if (iconResources.equals("fresh")) {
                String weatherCode = "ic_today_" + weather.getFuture().get(i).getCode1();
                image = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            } else if (iconResources.equals("goods")) {
                String weatherCode = "zhitian_" + weather.getFuture().get(i).getCode1();
                image = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            } else if (iconResources.equals("md")) {
                String weatherCode = "md_" + weather.getFuture().get(i).getCode1();
                image = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            } else if (iconResources.equals("min")) {
                String weatherCode = "min_" + weather.getFuture().get(i).getCode1();
                image = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            }

            String futureMax = String.valueOf(weather.getFuture().get(i).getHigh());
            String futureMin = String.valueOf(weather.getFuture().get(i).getLow());
            String futureDay = weather.getFuture().get(i).getDay();

            // Every column gets an icon and a high and low; only i 3 and 4 also write a day label.
            if (i == 0) {
                weather01Iv.setImageResource(image);
                max01Tv.setText(futureMax);
                min01Tv.setText(futureMin);
            } else if (i == 1) {
                weather02Iv.setImageResource(image);
                max02Tv.setText(futureMax);
                min02Tv.setText(futureMin);
            } else if (i == 2) {
                weather03Iv.setImageResource(image);
                max03Tv.setText(futureMax);
                min03Tv.setText(futureMin);
            } else if (i == 3) {
                weather04Iv.setImageResource(image);
                max04Tv.setText(futureMax);
                min04Tv.setText(futureMin);
                day03Tv.setText(futureDay);
            } else {
                weather05Iv.setImageResource(image);
                max05Tv.setText(futureMax);
                min05Tv.setText(futureMin);
                day04Tv.setText(futureDay);
            }

        }

        // The air quality, humidity, suggestions and sun times are read through chains of getters
        // with no null checks.
        weatherQualityTv.setText(weather.getNow().getAirQuality().getCity().getQuality());
        airHumidityTv.setText(weather.getNow().getHumidity());

        sFluTv.setText(weather.getToday().getSuggestion().getFlu().getBrief());
        sTravelTv.setText(weather.getToday().getSuggestion().getTravel().getBrief());
        sWearTv.setText(weather.getToday().getSuggestion().getDressing().getBrief());
        sSportTv.setText(weather.getToday().getSuggestion().getSport().getBrief());

        sunsetTv.setText(weather.getToday().getSunset());
        sunriseTv.setText(weather.getToday().getSunrise());

        // Joins direction and scale with the fixed characters. For example, direction 东北 and scale
        // 3 give 东北风3级.
        String wind = weather.getNow().getWindDirection() + "风" + weather.getNow().getWindScale() + "级";
        windTv.setText(wind);
    }

    /**
     * Uses every second hourly entry, indexes 0 through 10, so the list needs at least 11 entries.
     * Each of the six slots gets an icon by the same prefix rule as setWeatherInfo and an hour
     * label, and the six temperatures go to weather24HourView in slot order.
     */
    private void setFuture24HInfo(List<Hourly> hourlies) {
        int[] degrees = new int[6];

        for (int i = 0; i < 11; i += 2) {
            // Characters 11 and 12 of the hourly time string. The first and last slots append :00
            // to them and the middle four show them bare, so an hour of 14 shows as 14:00 or as
            // 14.
            String neededTime = hourlies.get(i).getTime().substring(11, 13);
            int id = 0;
            // The icons preference is read again on each of the six passes.
            String iconResources = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("icons", "elegant");

            if (iconResources.equals("elegant")) {
                String weatherCode = "weather_" + hourlies.get(i).getCode();
                id = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            } else if (iconResources.equals("fresh")) {
                String weatherCode = "ic_today_" + hourlies.get(i).getCode();
                id = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            } else if (iconResources.equals("goods")) {
                String weatherCode = "zhitian_" + hourlies.get(i).getCode();
                id = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            } else if (iconResources.equals("md")) {
                String weatherCode = "md_" + hourlies.get(i).getCode();
                id = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            } else if (iconResources.equals("min")) {
                String weatherCode = "min_" + hourlies.get(i).getCode();
                id = getResources().getIdentifier(weatherCode, "drawable", "com.eltetor.zhitian");
            }

            // Only even values of i reach this switch, and each matches one of the six case
            // labels.
            switch (i) {
                case 0:
                    h2401Iv.setImageResource(id);
                    h2401Tv.setText(neededTime + ":00");
                    degrees[0] = hourlies.get(i).getTemperature();
                    break;
                case 2:
                    h2402Iv.setImageResource(id);
                    h2402Tv.setText(neededTime);
                    degrees[1] = hourlies.get(i).getTemperature();
                    break;
                case 4:
                    h2403Iv.setImageResource(id);
                    h2403Tv.setText(neededTime);
                    degrees[2] = hourlies.get(i).getTemperature();
                    break;
                case 6:
                    h2404Iv.setImageResource(id);
                    h2404Tv.setText(neededTime);
                    degrees[3] = hourlies.get(i).getTemperature();
                    break;
                case 8:
                    h2405Iv.setImageResource(id);
                    h2405Tv.setText(neededTime);
                    degrees[4] = hourlies.get(i).getTemperature();
                    break;
                case 10:
                    h2406Iv.setImageResource(id);
                    h2406Tv.setText(neededTime + ":00");
                    degrees[5] = hourlies.get(i).getTemperature();
                    break;
            }
        }

        weather24HourView.setDegrees(degrees);
    }

    /**
     * Picks the header source from the resources preference, which defaults to bing. Every network
     * source sets custom_flag to true, while custom loads a stored path and sets it to false. An
     * unrecognized value loads nothing and leaves custom_flag as it was.
     */
    private void getImage() {
        String resources = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("resources", "bing");

        if ("bing".equals(resources)) {
            getBingImage();
            PreferencesLoader.putBoolean(context, "custom_flag", true);
        } else if ("one".equals(resources)) {
            getOneImage();
            PreferencesLoader.putBoolean(context, "custom_flag", true);
        } else if ("meizhi".equals(resources)) {
            getMeiZhiTu();
            PreferencesLoader.putBoolean(context, "custom_flag", true);
        } else if ("meizi".equals(resources)) {
            getMeiZi();
            PreferencesLoader.putBoolean(context, "custom_flag", true);
        } else if ("meimei".equals(resources)) {
            getJianDanMeiZhi();
            PreferencesLoader.putBoolean(context, "custom_flag", true);
        } else if ("nationalgeographic".equals(resources)) {
            getNationalGeographic();
            PreferencesLoader.putBoolean(context, "custom_flag", true);
        } else if ("artand".equals(resources)) {
            PreferencesLoader.putBoolean(context, "custom_flag", true);
            // When TimerHelper.isTheSameDay holds for artand_date, the URL stored by getArtand is
            // loaded without fetching the page again.
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (TimerHelper.isTheSameDay(dayOfYear, "artand_date")) {
                String url = PreferencesLoader.getData(context, "artand", "");
                Glide.with(context).load(url).crossFade().into(weatherIv);
            } else {
                getArtand();
            }
        } else if ("custom".equals(resources)) {
            String path = PreferencesLoader.getData(context, "custom_image_path", "");
            Glide.with(context).load(path).into(weatherIv);
            PreferencesLoader.putBoolean(context, "custom_flag", false);
        }
    }

    /**
     * The page is parsed inside HttpUtil's asynchronous callback. Glide loads must start on the
     * main thread, so the load is posted with runOnUiThread.
     */
    private void getArtand() {
        final String URL = "https://m.artand.cn/";

        HttpUtil.doGetAsyn(URL, new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null result leaves the header image unchanged.
                if (null != result) {
                    Document doc = Jsoup.parse(result);
                    Elements elements = doc.getElementsByClass("images-works layz");
                    // Jsoup's first() returns null when no element matches, as on an error page:
                    // the header then stays as it is.
                    Element first = elements.first();
                    if (first == null) {
                        return;
                    }
                    Elements imageElements = first.select("div");
                    // Elements.attr returns the data-src of the first div that has one, or an
                    // empty string when none does. The value is stored under artand for reuse
                    // while the day check holds.
                    final String res = imageElements.attr("data-src");
                    PreferencesLoader.putData(context, "artand", res);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(res).crossFade().into(weatherIv);
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes the src of the first img inside the first element with class box. Nothing is cached,
     * so every resume fetches the page.
     */
    private void getNationalGeographic() {
        final String NATIONAL_GEOGRAPHIC = "http://www.nationalgeographic.com.cn/";

        HttpUtil.doGetAsyn(NATIONAL_GEOGRAPHIC, new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    Document doc = Jsoup.parse(result);
                    Elements elements = doc.getElementsByClass("box");
                    Element first = elements.first();
                    if (first == null) {
                        return;
                    }
                    Elements select = first.select("img");
                    final String resource = select.attr("src");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(resource).crossFade().into(weatherIv);
                        }
                    });
                }
            }
        });
    }

    private void getMeiZi() {
        final String MEI_ZI = "http://m.mmjpg.com/";

        HttpUtil.doGetAsyn(MEI_ZI, new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    Document doc = Jsoup.parse(result);
                    // ul.article matches ul elements that carry the class article, and the image
                    // comes from the first of them.
                    Elements elements = doc.select("ul.article");
                    Element first = elements.first();
                    if (first == null) {
                        return;
                    }
                    Elements select = first.select("img");
                    final String picture = select.attr("src");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(picture).crossFade().into(weatherIv);
                        }
                    });
                }
            }
        });
    }

    private void getJianDanMeiZhi() {
        // The page number is the day of the month, 1 to 31, so the page changes daily and the same
        // numbers repeat every month.
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        final String JianDan_MeiZi = "http://jandan.net/ooxx/page-" + date + "#comments";
        HttpUtil.doGetAsyn(JianDan_MeiZi, new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    Document doc = Jsoup.parse(result);
                    Elements elements = doc.getElementsByClass("commentlist");
                    // img[src$=.jpg] keeps images whose src ends in .jpg, searched within every
                    // element of class commentlist.
                    Elements select = elements.select("img[src$=.jpg]");
                    Element first = select.first();
                    if (first == null) {
                        return;
                    }
                    // Element.select also matches the element itself, so this yields the same img
                    // whose src is read below.
                    Elements select1 = first.select("img");
                    final String link = select1.attr("src");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String url = "http://" + link;
                            Glide.with(context).load(url).crossFade().into(weatherIv);
                        }
                    });
                }
            }
        });
    }

    private void getBingImage() {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_BING);
        Observable<BingImage> observable = retrofitFactory
                .getApiInterface()
                .getBingImage("js", 0, 1);

        // The map sits upstream of observeOn, so it runs on the io thread. getBingImage receives
        // js, 0 and 1 unchanged.
        observable.map(new Function<BingImage, String>() {
            @Override
            public String apply(@NonNull BingImage bingImage) throws Exception {
                // The host is joined to the url of the first image in the reply. An empty image
                // list throws here and ends in ignoreError.
                return "http://www.bing.com" + bingImage.getImages().get(0).getUrl();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        Glide.with(context).load(s).crossFade().into(weatherIv);
                    }
                }, ignoreError);
    }

    /**
     * Same two-step chain as oneYiYan, but the second reply's first content item supplies an image
     * URL for the header instead of text for the card.
     */
    private void getOneImage() {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_ONE_APP);
        retrofitFactory.getApiInterface()
                .getOneInfo(
                        ONE_APP_ENDPOINT
                        , ONE_APP_VERSION
                        , ONE_APP_ID
                        , ONE_APP_PLATFORM)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<One>() {
                    @Override
                    public void accept(@NonNull One oneBean) throws Exception {
                        String date = oneBean.getData().get(0);
                        new RetrofitFactory(HTTP_ONE_APP).getApiInterface()
                                .getOneImage(date
                                        , ONE_APP_ENDPOINT
                                        , ONE_APP_VERSION
                                        , ONE_APP_ID
                                        , ONE_APP_PLATFORM)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Function<OneImage, ContentList>() {
                                    @Override
                                    public ContentList apply(@NonNull OneImage oneImage) throws Exception {
                                        return oneImage.getData().getContentList().get(0);
                                    }
                                })
                                .subscribe(new Consumer<ContentList>() {
                                    @Override
                                    public void accept(@NonNull ContentList contentList) throws Exception {
                                        // Runs on the main thread, as the Glide load requires.
                                        Glide.with(context).load(contentList.getImgUrl()).crossFade().into(weatherIv);
                                    }
                                }, ignoreError);
                    }
                }, ignoreError);
    }

    private void getMeiZhiTu() {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_GANK);
        retrofitFactory.getApiInterface()
                .getMeiZhiTu()
                .subscribeOn(Schedulers.io())
                .map(new Function<MeiZhi, String>() {
                    @Override
                    public String apply(@NonNull MeiZhi meiZhi) throws Exception {
                        return meiZhi.getResults().get(0).getUrl();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        Glide.with(context).load(s).crossFade().into(weatherIv);
                    }
                }, ignoreError);
    }

    /**
     * The title is read from the stored City's town name.
     */
    private void requestWeather(String townId) {
        // Both requests run in parallel and fill different cards, so either one may finish first.
        getFuture24H(townId);
        getFutureWeather(townId);

        // runOnUiThread runs the block at once when called on the main thread and posts it
        // otherwise, so a caller on any thread can set the title.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                City city = liteorm.queryById(1, City.class);
                String cityName = city.getTownName();
                setBarName(cityName);
            }
        });
    }

    /**
     * Keeps only the first Weather of the reply. onError is empty, so a failed request or an empty
     * list leaves the cards as they were.
     */
    private void getFutureWeather(String townId) {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_WEATHER);
        Observable<WeatherInfo> observable = retrofitFactory.getApiInterface().getWeatherInfo(townId);
        observable.map(new Function<WeatherInfo, Weather>() {
            @Override
            public Weather apply(@NonNull WeatherInfo weatherInfo) throws Exception {
                return weatherInfo.getWeather().get(0);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Weather>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Weather weather) {
                        setWeatherInfo(weather);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Passes the reply's hourly list to setFuture24HInfo on the main thread. A failure ends in the
     * empty onError and leaves the 24-hour card unchanged.
     */
    private void getFuture24H(String townId) {
        RetrofitFactory retrofitFactory = new RetrofitFactory(HTTP_WEATHER);
        Observable<Future24H> observable = retrofitFactory.getApiInterface().getFuture24H(townId);
        observable.map(new Function<Future24H, List<Hourly>>() {
            @Override
            public List<Hourly> apply(@NonNull Future24H future24H) throws Exception {
                return future24H.getHourly();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Hourly>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Hourly> hourlies) {
                        setFuture24HInfo(hourlies);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Raises the touched card to translationZ 8 while it is pressed and drops it to 0 on release
     * or cancel. Returning true consumes every touch event on the six cards, so their own click
     * and long-press handling does not run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.card_view_weather_24h:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    cardViewWeather24H.setTranslationZ(8.0f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    cardViewWeather24H.setTranslationZ(0.0f);
                }
                break;
            case R.id.card_view_weather_content:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    cardViewWeatherContent.setTranslationZ(8.0f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    cardViewWeatherContent.setTranslationZ(0.0f);
                }
                break;
            case R.id.card_view_weather_future:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    cardViewWeatherFuture.setTranslationZ(8.0f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    cardViewWeatherFuture.setTranslationZ(0.0f);
                }
                break;
            case R.id.card_view_weather_now:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    cardViewWeatherNow.setTranslationZ(8.0f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    cardViewWeatherNow.setTranslationZ(0.0f);
                }
                break;
            case R.id.card_view_weather_suggestion:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
                    cardViewWeatherSuggestion.setTranslationZ(8.0f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    cardViewWeatherSuggestion.setTranslationZ(0.0f);
                }
                break;
            // The text card reacts only while it is visible, and it reacts to the same action
            // codes as the suggestion card.
            case R.id.layout_text_card:
                if (layoutTextCard.getVisibility() == View.VISIBLE) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
                        layoutTextCard.setTranslationZ(8.0f);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                            motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        layoutTextCard.setTranslationZ(0.0f);
                    }

                }
        }
        return true;
    }

    /**
     * Turns a location fix into town names and hands them to getLocation, which looks up the town
     * and requests its weather.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Both names come from the address data requested in setupLocation.
            String city = bdLocation.getCity();
            String district = bdLocation.getDistrict();
            // A fix without address data, such as a failed or coarse one, names no town to look up.
            if (TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
                return;
            }
            // Drop the trailing administrative suffix character before looking the names up
            city = city.substring(0, city.length() - 1);
            // Both names lose exactly one trailing character, so a three-character name becomes
            // two characters.
            district = district.substring(0, district.length() - 1);
            getLocation(city, district);
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * The district name is looked up first. Only when that lookup returns null is the city name
     * tried, and a city match is kept only if exactly one town has that name. A district lookup
     * that returns a list keeps its first entry.
     */
    private void getLocation(String city, String district) {
        DBManager dbManager = new DBManager();
        // importDatabase returns the database handle that both selects run on. closeDatabase at
        // the end of this method releases it.
        SQLiteDatabase db = dbManager.importDatabase();
        List<City> cities = dbManager.selectCity(db, district);
        if (cities == null) {
            cities = dbManager.selectCity(db, city);
            if (cities != null && cities.size() == 1) {
                // An empty City table gets a save; otherwise the match goes through update.
                if (liteorm.query(City.class).size() == 0) {
                    liteorm.save(cities.get(0));
                } else {
                    liteorm.update(cities.get(0));
                }
            }
        } else {
            if (liteorm.query(City.class).size() == 0) {
                liteorm.save(cities.get(0));
            } else {
                liteorm.update(cities.get(0));
            }
        }

        // Reads the row with id 1 right after the save or update above; a first fix that matched
        // no town has stored none. The weather request is keyed by its town ID, not by the names
        // passed in.
        City cityNow = liteorm.queryById(1, City.class);
        if (cityNow != null) {
            String cityId = cityNow.getTownID();
            requestWeather(cityId);
        }
        // Closed after requestWeather, which only starts asynchronous requests and reads LiteOrm,
        // not this database.
        dbManager.closeDatabase();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions,
            @android.support.annotation.NonNull int[] grantResults) {
        switch (requestCode) {
            // 814 is the code sent by requestPermission. On a grant, location starts here without
            // the network check that requestPermission makes, getImage runs again, and showNoti
            // follows 1.5 seconds later.
            case 814:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                    getImage();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoti();
                        }
                    }, 1500);
                } else {
                    Toast.makeText(this, "本软件需要定位权限，请授予！", Toast.LENGTH_SHORT).show();
                }
                break;
            // 312 comes from the save confirmation in saveImage. On a grant, the image is saved
            // without asking again.
            case 312:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageSaved();
                } else {
                    Toast.makeText(this, "保存图片需要获取该权限，请授予！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationClient stays null when location never started, as after a denied permission or
        // with no network at launch.
        if (locationClient != null) {
            locationClient.stop();
        }
    }
}

/*
 * Manages the list of saved cities. Cities are read from the LiteOrm database into a list that
 * backs the RecyclerView adapter, and the delete and add paths both update that list and then
 * notify the adapter. A long press deletes a city from the database and the list after a Snackbar
 * confirmation, except for the first entry. The floating button shrinks away and then opens
 * SearchCityActivity with request code 24; onActivityResult appends the returned city and grows
 * the button back. A preference flag makes a usage hint appear only until it is dismissed or the
 * activity is destroyed.
 */
package com.eltetor.zhitian;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eltetor.zhitian.adapter.CitiesListAdapter;
import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.PreferencesLoader;
import com.litesuits.orm.LiteOrm;

import java.util.List;

public class CitiesListActivity extends AppCompatActivity {

    @BindView(R.id.activity_cities_list)
    RelativeLayout layout;
    @BindView(R.id.add_city_fab_layout)
    CoordinatorLayout addCityFabLayout;
    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.add_city_fab)
    FloatingActionButton addCityFab;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    boolean isFirsttime;

    private List<City> citiesList;
    private LiteOrm liteOrm;
    private CitiesListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cities_list);

        initLayout();
        // Runs after initLayout because the hint Snackbar is anchored to addCityFabLayout, which
        // binding fills in.
        firsttimeToOpen();
    }

    private void initLayout() {
        ButterKnife.bind(this);

        toolbar.setTitle("城市管理");
        toolbar.setTitleTextColor(Color.WHITE);

        liteOrm = MyApplication.getLiteOrm();

        // The adapter displays this same list object, so later removals and additions show up
        // after notifyDataSetChanged. Position 0 in query order is treated below as the default
        // city.
        citiesList = liteOrm.query(City.class);

        adapter = new CitiesListAdapter(citiesList);

        adapter.setOnItemLongClickListener(new CitiesListAdapter.onItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // The first row is the default city, and its deletion is refused.
                if(position == 0) {
                    Snackbar.make(addCityFabLayout, "默认城市不能删除", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(addCityFabLayout, "确定要删除该城市？", Snackbar.LENGTH_SHORT)
                            .setAction("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The city is deleted from the database first, using the object at
                            // position, and only then removed from the list. Removing it first
                            // would shift the indices, and get(position) would return the next
                            // city.
                            liteOrm.delete(citiesList.get(position));
                            citiesList.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }).show();
                }

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
    }

    private void firsttimeToOpen() {
        // Defaults to true when the key has never been written, so the hint appears on the first
        // opening. The same key string is written in two other places, and all three must match.
        isFirsttime = PreferencesLoader.getBoolean(MyApplication.getContext(), "firsttime to open the management activity", true);

        if(isFirsttime) {
            Snackbar.make(addCityFabLayout, "长按卡片可以删除", Snackbar.LENGTH_LONG)
                    .setAction("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the action clears the flag right away.
                            PreferencesLoader.putBoolean(
                                    MyApplication.getContext(),
                                    "firsttime to open the management activity",
                                    false);
                        }
                    }).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @OnClick(R.id.add_city_fab)
    public void addCity() {
        // The button shrinks on both axes from full size to zero over 300 ms. The search screen
        // starts only when that animation ends, so the shrink is seen before the transition.
        ObjectAnimator fadeOutScaleX = ObjectAnimator.ofFloat(addCityFab, "scaleX", 1.0f, 0.0f);

        ObjectAnimator fadeOutScaleY = ObjectAnimator.ofFloat(addCityFab, "scaleY", 1.0f, 0.0f);

        AnimatorSet scaleOutSet = new AnimatorSet();

        scaleOutSet.play(fadeOutScaleX).with(fadeOutScaleY);

        scaleOutSet.setDuration(300);

        scaleOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(CitiesListActivity.this, SearchCityActivity.class);
                // Request code 24 must match the case handled in onActivityResult.
                startActivityForResult(intent, 24);
            }
        });

        scaleOutSet.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 24 changes the list. The button is grown back for
        // every result, including cancellations, because addCity left it at zero scale.
        switch (requestCode) {
            case 24:
                if(resultCode == RESULT_OK) {
                    // The new city arrives as a Serializable extra under added_city. Only the
                    // in-memory list shown by the adapter is updated here.
                    City addedCity = (City) data.getSerializableExtra("added_city");
                    citiesList.add(addedCity);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

        ObjectAnimator fadeInScaleX = ObjectAnimator.ofFloat(addCityFab, "scaleX", 0.0f, 1.0f);
        ObjectAnimator fadeInScaleY = ObjectAnimator.ofFloat(addCityFab, "scaleY", 0.0f, 1.0f);

        AnimatorSet scaleInSet = new AnimatorSet();

        // after(80) delays the start by 80 ms; the button then grows from zero to full size over
        // 500 ms.
        scaleInSet.play(fadeInScaleX).with(fadeInScaleY).after(80);

        scaleInSet.setDuration(500);

        scaleInSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag on destroy means the hint appears only during the first visit, even if
        // its action is never tapped.
        PreferencesLoader.putBoolean(
                MyApplication.getContext(),
                "firsttime to open the management activity",
                false);
    }
}

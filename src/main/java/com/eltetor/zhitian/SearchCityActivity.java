/*
 * Lets the user search a local city list by typing and pick a result to add. Text changes schedule
 * a SearchTask after a short pause, and the task queries DBManager and shows the matches in the
 * RecyclerView. Tapping a match either rejects it as already saved or stores it through LiteOrm
 * and returns it to the caller as the result. Pressing back returns a cancelled result with no
 * city.
 */
package com.eltetor.zhitian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltetor.zhitian.adapter.AddCityAdapter;
import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.util.DBManager;
import com.eltetor.zhitian.util.MyApplication;
import com.litesuits.orm.LiteOrm;

import java.util.List;

public class SearchCityActivity extends AppCompatActivity {

  @BindView(R.id.search_recycler_view) RecyclerView recyclerView;
  @BindView(R.id.edit_text) EditText editText;

  @BindView(R.id.activity_search_city) RelativeLayout layout;

  private AddCityAdapter adapter;
  /**
   * One shared instance, so removeCallbacks can cancel the pending search that an earlier
   * keystroke scheduled.
   */
  private SearchTask searchTask;
  private Handler handler;
  private DBManager dbManager;
  private LiteOrm liteorm;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_city);
    ButterKnife.bind(this);

    initLayout();
  }

  private void initLayout() {
    handler = new Handler();
    searchTask = new SearchTask();
    dbManager = new DBManager();
    liteorm = MyApplication.getLiteOrm();

    editText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Debounce: each change cancels the pending search and reschedules it, so typing three
        // letters 200 ms apart runs one search 500 ms after the last; clearing the text cancels it
        // outright.
        if (s.length() > 0) {
          handler.removeCallbacks(searchTask);
          handler.postDelayed(searchTask, 500);
        }
        else {
          handler.removeCallbacks(searchTask);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
  }

  class SearchTask implements Runnable {

    @Override public void run() {
      //获取输入法掩藏对象
      final InputMethodManager imm = (InputMethodManager) MyApplication.getContext()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      final String s = editText.getText().toString();
      // Runs on the main thread, because the Handler was created there, so the database import and
      // query happen on that thread too.
      final List<City> addCityList = dbManager.selectCity(dbManager.importDatabase(), s);
      adapter = new AddCityAdapter(addCityList);
      if (addCityList == null) {
        Toast.makeText(SearchCityActivity.this, "无法查询到该城市信息", Toast.LENGTH_SHORT).show();
        // Clearing the text fires onTextChanged with length 0, which cancels any pending search.
        editText.setText("");
      }
      else if (addCityList != null && addCityList.size() > 0) {
        recyclerView.setLayoutManager(new LinearLayoutManager(SearchCityActivity.this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AddCityAdapter.onItemClickListener() {
          @Override public void onItemClick(View view, int position) {
            // Compared by town ID against every city already saved in LiteOrm, not against the
            // list being shown.
            if (compareTwoCities(addCityList.get(position))) {
              Toast.makeText(SearchCityActivity.this, "该城市已存在，请重新输入", Toast.LENGTH_SHORT).show();
              addCityList.clear();
              adapter.notifyDataSetChanged();
              editText.setText("");
            }
            else {
              City addedCity = addCityList.get(position);
              //保存到数据库liteorm
              liteorm.save(addedCity);
              //掩藏输入法
              imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
              //返回添加的城市
              Intent intent = new Intent();
              // putExtra with a City compiles only because City is Serializable or Parcelable; the
              // caller reads it back under the key added_city.
              intent.putExtra("added_city", addedCity);
              setResult(Activity.RESULT_OK, intent);
              finish();
            }
          }
        });
      }
    }
  }

  private boolean compareTwoCities(City insertCity) {

    String cityId = insertCity.getTownID();
    // Reads all saved cities and returns true at the first equal town ID; with nothing saved the
    // loop is skipped and false is returned.
    List<City> cities = liteorm.query(City.class);
    for (City city : cities) {
      if (cityId.equals(city.getTownID())) {
        return true;
      }
    }
    return false;
  }

  @Override public void onBackPressed() {
    // RESULT_CANCELED tells the caller no city was added, and the empty Intent carries no
    // added_city extra.
    setResult(Activity.RESULT_CANCELED, new Intent());
    finish();
  }
}

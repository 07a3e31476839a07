/*
 * Gives read access to the prebuilt city database shipped as the raw resource cities.
 * importDatabase copies that resource to the app's databases folder the first time, opens it and
 * keeps the handle for closeDatabase. The two query methods take a database as argument and turn
 * rows of city_code into City objects. Callers must run importDatabase before closeDatabase and
 * pass the database it returns to the queries.
 */
package com.eltetor.zhitian.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltetor.zhitian.R;
import com.eltetor.zhitian.data.City;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * Separate from city.db, the LiteOrm store opened in MyApplication.
     */
    private static final String DB_NAME = "cities.db";
    private static final String TABLE_NAME = "city_code";
    private static final String DATABASE_PATH = "data/data/com.eltetor.zhitian/databases/";
    /**
     * Set by importDatabase and closed by closeDatabase.
     */
    private SQLiteDatabase db;

    /**
     * Returns the opened database, or null when copying the resource fails with an IOException. An
     * existing file is opened as it is, so a new resource only takes effect once the old file is
     * gone.
     */
    public SQLiteDatabase importDatabase(){
        try{
             String databaseFilename = DATABASE_PATH + DB_NAME;
            File file = new File(databaseFilename);
            if(!file.exists()){
                // On a new install the databases folder is not there yet.
                file.getParentFile().mkdirs();
                InputStream is = MyApplication.getContext().getResources().openRawResource(R.raw.cities);
                // The copy is written under a temporary name and renamed once complete, so a copy
                // that was cut off is never taken for the database.
                File part = new File(databaseFilename + ".part");
                FileOutputStream fos = new FileOutputStream(part);//就可以通过它的write方法写入一个文件了
                // Copies in chunks of up to 10,000 bytes. read returns -1 at the end of the
                // resource, which ends the loop.
                byte[] buffer = new byte[10000];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
                part.renameTo(file);
            }
            // The assignment also stores the handle in db for closeDatabase.
            return db = SQLiteDatabase.openOrCreateDatabase(databaseFilename,null);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return null;
    }

    public void closeDatabase(){
        db.close();
    }


    /**
     * Returns every row whose townName equals cityName exactly. When none matches it returns null,
     * not an empty list, so callers must check for null.
     */
    public List<City> selectCity(SQLiteDatabase db, String cityName){
        List<City> cityList = new ArrayList<>();
        // The name is bound to the ? placeholder, so a name containing quotes needs no escaping.
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{
                        "cityName",
                        "cityEN",
                        "townID",
                        "townName",
                        "townEN"
                },
                "townName = ?",
                new String[]{
                        cityName
                },
                null,null,null
        );
        if(cursor != null && cursor.moveToFirst()){
            try{
                do {
                    String cityN = cursor.getString(cursor.getColumnIndex("cityName"));
                    String cityE = cursor.getString(cursor.getColumnIndex("cityEN"));
                    String townId = cursor.getString(cursor.getColumnIndex("townID"));
                    String township = cursor.getString(cursor.getColumnIndex("townName"));
                    String townshipE = cursor.getString(cursor.getColumnIndex("townEN"));

                    // Arguments follow the order city name, cityEN, town id, town name, townEN.
                    City city = new City(cityN,cityE,townId,township,townshipE);
                    cityList.add(city);

                }while (cursor.moveToNext());
            }finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cursor.close();
            }
            return cityList;
        }
        cursor.close();
        return null;
    }

    /**
     * Same mapping as selectCity over the whole table. An empty table also yields null.
     */
    public List<City> queryAllCity(SQLiteDatabase db){
        List<City> cityList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{
                        "cityName",
                        "cityEN",
                        "townID",
                        "townName",
                        "townEN"
                },
                null,null,null,null,null
        );
        if(cursor != null && cursor.moveToFirst()){
            try{
                do {
                    String cityN = cursor.getString(cursor.getColumnIndex("cityName"));
                    String cityE = cursor.getString(cursor.getColumnIndex("cityEN"));
                    String townId = cursor.getString(cursor.getColumnIndex("townID"));
                    String township = cursor.getString(cursor.getColumnIndex("townName"));
                    String townshipE = cursor.getString(cursor.getColumnIndex("townEN"));

                    City city = new City(cityN,cityE,townId,township,townshipE);
                    cityList.add(city);

                }while (cursor.moveToNext());
            }finally {
                cursor.close();
            }
            return cityList;
        }
        cursor.close();
        return null;
    }
}

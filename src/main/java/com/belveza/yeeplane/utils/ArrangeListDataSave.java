/*
 * Stores a list as one Gson JSON string under a tag in a private SharedPreferences file and reads
 * it back. Each save replaces the whole file's contents.
 */
package com.belveza.yeeplane.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ArrangeListDataSave {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public ArrangeListDataSave(Context context, String file) {
        preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public <Arrange> void setDataList(String tag, List<Arrange> datalist) {
        // A null or empty list is ignored, so the list stored earlier stays.
        if (null == datalist || datalist.size() <= 0)
            return;

        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        // Wipes every key in this preferences file, so only the tag of the newest save survives.
        editor.clear();
        editor.putString(tag, strJson);
        editor.commit();

    }

    public <Arrange> List<Arrange> getDataList(String tag) {
        List<Arrange> datalist = new ArrayList<Arrange>();
        String strJson = preferences.getString(tag, null);
        if (null == strJson) {
            // A tag that was never saved gives a new empty list, never null.
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<Arrange>>() {
        }.getType());
        return datalist;

    }
}

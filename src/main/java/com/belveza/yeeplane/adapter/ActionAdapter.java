/*
 * Backs a list of buttons, one per file, where each button shows an action read from that file's
 * JSON content. The caller supplies the files through setFileArrayList. getView re-reads and
 * parses the file every time a row is bound, and recycles rows through a ViewHolder stored as the
 * view's tag. The public fields file and listSize are overwritten on every bind, so they hold the
 * most recently bound row's file and the list size at that moment, not a selected row.
 */
package com.belveza.yeeplane.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.belveza.yeeplane.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionAdapter extends BaseAdapter{

    /**
     * Holds the very reference passed to setFileArrayList, so clearData also empties the caller's
     * list.
     */
    ArrayList<File> fileArrayList;
    LayoutInflater layoutInflater;
    public File file = null;
    public int listSize = 0;

    public ActionAdapter(Context context){
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fileArrayList = new ArrayList<File>();
    }

    public void setFileArrayList(ArrayList<File> fileArrayList) {
        this.fileArrayList = fileArrayList;
    }

    public void clearData() {
        fileArrayList.clear();
    }

    public ArrayList<File> getList() {
        return fileArrayList;
    }

    @Override
    public int getCount() {
        // A null list, set through setFileArrayList(null), reports zero rows.
        return fileArrayList == null ? 0 : fileArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return fileArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts when files are added or removed.
        return i;
    }

    /**
     * Each file is read as a JSON array of objects holding an "action" string. The button text is
     * set once per element, so the last element's action is what shows. Read or parse failures are
     * only logged, and a row whose file cannot be read stays empty.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.action_adapter,null,false);
            holder.btnAction = (Button) view.findViewById(R.id.btn_action);
            // The tag keeps the holder so a recycled row skips findViewById.
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        file = fileArrayList.get(i);
        Log.d("file", "getView: " + fileArrayList.get(i));

        listSize = fileArrayList.size();
        Log.d("tv_title","file.getName() = " + file.getName() + ", i = " + i
                + ", getAbsolutePath = " + file.getAbsolutePath() + ", size = " + fileArrayList.size());

        // A file that cannot be read leaves the row empty, not with a recycled row's text.
        holder.btnAction.setText("");
        try {
            FileInputStream fileInputStream = new FileInputStream(file);

            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            // Lines are joined without any separator before parsing.
            while ((line = bufferedReader.readLine()) != null){
                stringBuffer.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();

            // Content that is not a JSON array throws JSONException, which is caught below and
            // leaves the blank text.
            JSONArray jsonArray = new JSONArray(stringBuffer.toString());
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                // getString throws when an element lacks "action", which ends the loop but keeps
                // the text set by earlier elements.
                String action = jsonObject.getString("action");

                Log.d("getView", "action: " + action);

                holder.btnAction.setText(action);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    final class ViewHolder{
        Button btnAction;
    }

}

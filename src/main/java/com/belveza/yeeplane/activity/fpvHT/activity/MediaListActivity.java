/*
 * Lists saved pictures or videos in a grid and lets the user open or delete them. The "type" extra
 * picks the media kind. refreshFileList loads paths from FileUtil and, for videos, also reads a
 * frame and a duration for each file, then rebuilds select to match. A BROWSE/EDIT mode flag
 * decides whether a tap opens PreviewActivity or ReplayActivity or toggles the item's selection,
 * and the adapter draws check state from select. Deleting goes through a confirm dialog that
 * removes the selected files, reloads the list and switches the mode.
 */
package com.belveza.yeeplane.activity.fpvHT.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpvHT.util.FileUtil;
import com.belveza.yeeplane.activity.fpvHT.util.TransformUtil;
import com.belveza.yeeplane.activity.fpvHT.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaListActivity extends Activity implements View.OnClickListener {
    /**
     * Created in init before the first refreshFileList and released in onDestroy. It is reused for
     * every video file.
     */
    private FFmpegMediaMetadataRetriever metadataRetriever;
    /**
     * Cell size is screen width divided by this, e.g. a 1080 px wide screen gives 180 px square
     * cells for Picasso to resize to.
     */
    private static final int GRID_COLUMNS = 6;

    private int imageWidth;
    private List<String> files;
    /**
     * Parallel to files by index. refreshFileList replaces it every time files changes, so the two
     * lengths always match.
     */
    private boolean[] select;
    /**
     * thumbnail and videoLength are filled only for videos, and only the video branch of getView
     * reads them.
     */
    private List<Bitmap> thumbnail;
    private List<String> videoLength;
    /**
     * Number of true entries in select. unselectAll, selectAll and countSelected set it and also
     * write it into the selected label.
     */
    private int selectedNum;

    // 0: pictures, 1: videos
    private int mediaType = 0;
    private static final int BROWSE = 0;
    private static final int EDIT = 1;
    private int operationMode = BROWSE;

    private LayoutInflater inflater;

    private GridView gridHolder;

    private TextView selected;
    private TextView edit;

    private View editBar;

    private MyGridViewAdapter adapter;

    private AlertDialog deleteWarning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_list_layout);
        init();
    }

    private void init() {
        // getView and the item-click listener treat 0 as pictures and any other value as videos.
        mediaType = getIntent().getIntExtra("type", 0);

        if (mediaType == 1)
            ((TextView)findViewById(R.id.title)).setText(getString(R.string.videos));

        inflater = LayoutInflater.from(this);

        {
            // Integer division, so any leftover pixels are dropped.
            int screenWidth = UIUtil.getScreenSize(this)[0];
            imageWidth = screenWidth / GRID_COLUMNS;
        }

        editBar = findViewById(R.id.edit_bar);
        selected = (TextView) findViewById(R.id.selected);
        edit = (TextView) findViewById(R.id.edit);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.select_all).setOnClickListener(this);

        {
            // One listener serves both buttons. The positive case has no break, so after deleting
            // it falls through to dismiss. With nothing selected, confirm only dismisses.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (selectedNum > 0) {
                                // Files are deleted by index into files, which depends on select
                                // still being aligned with the current list.
                                for (int i = 0; i != select.length; i++) {
                                    if (select[i]) {
                                        File file = new File(files.get(i));
                                        if (file.exists())
                                            file.delete();
                                    }
                                }

                                // Reloads before switching mode, so the adapter redraw inside
                                // switchOperationMode already sees the new list and the new
                                // all-false select.
                                refreshFileList();
                                switchOperationMode();
                            }
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.hint_delete_files);
            builder.setPositiveButton(R.string.confirm, listener);
            builder.setNegativeButton(R.string.cancel, listener);
            deleteWarning = builder.create();
        }

        // Must exist before refreshFileList, which reads video metadata through it.
        metadataRetriever = new FFmpegMediaMetadataRetriever();
        refreshFileList();

        // Created after the first refreshFileList, because getCount reads files.size().
        adapter = new MyGridViewAdapter();

        gridHolder = (GridView) findViewById(R.id.list_holder);
        gridHolder.setAdapter(adapter);
        gridHolder.setOnItemClickListener(new MyOnItemClickListener());
    }

    @Override
    protected void onDestroy() {
        metadataRetriever.release();
        super.onDestroy();
    }

    private void switchOperationMode() {
        if (operationMode == BROWSE) {
            operationMode = EDIT;
            unselectAll();
            // unselectAll has already written select.length into the label. This writes
            // files.size() instead, which is the same number because select is sized to files.
            selected.setText(selectedNum + "/" + files.size());
            editBar.setVisibility(View.VISIBLE);
            edit.setText(R.string.cancel);
        } else {
            operationMode = BROWSE;
            editBar.setVisibility(View.INVISIBLE);
            edit.setText(R.string.edit);
        }

        // The full redraw lets every cell show or hide its selection layer for the new mode.
        adapter.notifyDataSetChanged();
    }

    private void unselectAll() {
        selectedNum = 0;

        for (int i = 0; i != select.length; i++)
            select[i] = false;

        selected.setText(selectedNum + "/" + select.length);
    }

    private void selectAll() {
        selectedNum = select.length;

        for (int i = 0; i != select.length; i++)
            select[i] = true;

        selected.setText(selectedNum + "/" + select.length);
    }

    private void countSelected() {
        selectedNum = 0;

        for (int i = 0; i != select.length; i++)
            if (select[i])
                selectedNum++;

        selected.setText(selectedNum + "/" + select.length);
    }

    private void refreshFileList() {
        // On a null result the lists fall back to empty, with an empty select and a count of zero,
        // so the adapter and counters still work.
        String[] files = FileUtil.getFilesInFolder(mediaType);

        if (files == null) {
            this.files = new ArrayList<>();
            select = new boolean[0];
            countSelected();
            return;
        }

        if (mediaType == 1) {
            this.files = new ArrayList<>();
            thumbnail = new ArrayList<>();
            videoLength = new ArrayList<>();

            // A file is added, with its frame and duration, only after both were read. That keeps
            // files, thumbnail and videoLength on the same indexes. A file that cannot be read is
            // left out of the list and kept on the phone.
            for (int i = 0; i != files.length; i++) {
                try {
                    metadataRetriever.setDataSource(files[i]);
                    Bitmap frame = metadataRetriever.getFrameAtTime();

                    String length = metadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
                    videoLength.add(TransformUtil.ms2sec(length));
                    thumbnail.add(frame);
                    this.files.add(files[i]);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            // Pictures need no extra data. thumbnail and videoLength are left as they are and are
            // not read while mediaType is 0.
            this.files = Arrays.asList(files);
        }

        // A fresh array is all false, so every refresh clears the current selection.
        select = new boolean[this.files.size()];
        countSelected();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                switchOperationMode();
                break;
            case R.id.delete:
                deleteWarning.show();
                break;
            case R.id.select_all:
                // Toggles the selection: with 3 of 5 selected it selects all five, and with 5 of 5
                // it clears them. With no files, 0 < 0 is false, so it unselects.
                if (selectedNum < files.size()) {
                    selectAll();
                    adapter.notifyDataSetChanged();
                } else {
                    unselectAll();
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // convertView may be a recycled cell, which is why the selection layer is set
            // explicitly in both modes below.
            if (view == null)
                view = inflater.inflate(R.layout.media_item, null);

            // Picasso loads the picture off the main thread, resized to the square cell width and
            // centre-cropped.
            if (mediaType == 0) {
                Picasso.with(MediaListActivity.this)
                        .load(new File(files.get(position)))
                        .resize(imageWidth, imageWidth)
                        .centerCrop()
                        .into((ImageView) view.findViewById(R.id.image));
            } else {
                // Video cells show the preloaded frame and duration stored at the same index as
                // the path.
                view.findViewById(R.id.video_entry).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.image)).setImageBitmap(thumbnail.get(position));
                ((TextView) view.findViewById(R.id.video_length)).setText(videoLength.get(position));
            }

            if (operationMode == EDIT) {
                view.findViewById(R.id.select_layer).setVisibility(View.VISIBLE);
                ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(select[position]);
                view.findViewById(R.id.shadow_selected).setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
            } else {
                view.findViewById(R.id.select_layer).setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Updates only the tapped cell (checkbox, select entry and shadow) without a full
            // redraw. countSelected then recounts and refreshes the label.
            if (operationMode == EDIT) {
                ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(!select[position]);
                select[position] = !select[position];
                view.findViewById(R.id.shadow_selected).setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
                countSelected();
            } else {
                Intent intent;

                // In browse mode a tap opens the matching viewer and passes the file path in the
                // "path" extra.
                if (mediaType == 0)
                    intent = new Intent(MediaListActivity.this, PreviewActivity.class);
                else
                    intent = new Intent(MediaListActivity.this, ReplayActivity.class);

                intent.putExtra("path", files.get(position));
                startActivity(intent);
            }
        }
    }
}

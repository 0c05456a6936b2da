/*
 * Lists the JSON files in the folder named by ArrangeActionActivity.fold for an ActionView.
 * Construction reports the folder and asks the media scanner to scan it. loadVideos then reads the
 * folder on a worker thread and hands the files back to the view, newest first. dettach interrupts
 * that worker.
 */
package com.belveza.yeeplane.persenter;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belveza.yeeplane.activity.ArrangeActionActivity;
import com.belveza.yeeplane.persenter.inter.ActionView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActionPresenter extends ActionBasePresenter<ActionView> {
    ActionView actionView;
    Thread loadDataThread;

    public ActionPresenter(ActionView mView) {
        super(mView);
        actionView = mView;
        String folderPath = ArrangeActionActivity.fold;
        actionView.callBack_videoFolder(folderPath);
        Log.d("tv_title", "folderPath = " + folderPath);
        // The file URI is built from the folder path, so the scan request names the folder itself.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + folderPath));
        actionView.getMyContext().sendBroadcast(intent);
    }

    public void loadVideos(final String filePath) {
        loadDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is built and delivered on this worker thread, so callBack_loadVideos
                // does not run on the main thread.
                final ArrayList<File> filePaths = new ArrayList<>();
                File file = new File(filePath);
                // This is null when the path is not a directory or cannot be read, and the view
                // then gets no callback at all, not even an empty list.
                File[] files = file.listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File fs = files[i];
                        String name = fs.getName();
                        // Any name ending in json matches, with or without a dot, e.g. "a.json" or
                        // "datajson"; folders are skipped.
                        if (fs.isFile() && name.endsWith("json")) {
                            filePaths.add(files[i]);
                        }
                    }
                    Collections.sort(filePaths, new Comparator<File>() {
                        @Override
                        public int compare(File a, File b) {
                            // b is compared before a, so the most recently modified file comes
                            // first.
                            return Long.compare(b.lastModified(), a.lastModified());
                        }
                    });
                    // A presenter detached meanwhile has interrupted this thread.
                    if (!Thread.currentThread().isInterrupted())
                        actionView.callBack_loadVideos(filePaths);
                }
            }
        });
        loadDataThread.start();
    }

    public void loadVideos() {
        loadVideos(ArrangeActionActivity.fold);
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void dettach() {
        super.dettach();
        if (loadDataThread != null) {
            // The worker then makes no callback; the view reference is cleared by the base class.
            loadDataThread.interrupt();
        }
    }
}

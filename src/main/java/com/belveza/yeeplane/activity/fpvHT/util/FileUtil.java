/*
 * Manages the photo and video folders under external storage, names new files from the current
 * time, lists saved files newest first, and saves a single frame as a photo. generateFilename
 * supplies the names used by savePhoto here and by the video encoders. getFilesInFolder relies on
 * those time-stamped names sorting in time order.
 */
package com.belveza.yeeplane.activity.fpvHT.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.belveza.yeeplane.activity.fpvHT.common.FrameBufferPool;
import com.belveza.yeeplane.activity.fpvHT.cv.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    /**
     * Built once, when the class loads, from the external storage directory; checkAndCreateFolder
     * creates both folders.
     */
    public static String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "HT_UFO" + File.separator + "Photo";
    public static String VIDEO_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "HT_UFO" + File.separator + "Video";

    /**
     * The pattern and locale are fixed, so names do not follow the device's language settings and
     * they sort by time as plain strings.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);

    /**
     * mkdirs also creates the missing parent folder; the Log calls only report which case was
     * taken.
     */
    public static void checkAndCreateFolder() {
        File photoDir = new File(PHOTO_PATH);
        File videoDir = new File(VIDEO_PATH);

        if (!photoDir.exists()) {
            Log.e("photo folder", "not exist");
            photoDir.mkdirs();
        } else {
            Log.e("photo folder", "already exist");
        }

        if (!videoDir.exists()) {
            Log.e("video folder", "not exist");
            videoDir.mkdirs();
        } else {
            Log.e("video folder", "already exist");
        }
    }

    /**
     * type 0 lists photos ending in .jpg or .jpeg, and any other type lists videos ending in .mp4.
     * Returns null when the folder is missing, and full paths otherwise.
     */
    public static String[] getFilesInFolder(int type) {
        String folderPath = null;
        if (type == 0)
            folderPath = PHOTO_PATH;
        else
            folderPath = VIDEO_PATH;
        File dir = new File(folderPath);

        if (!dir.exists()) {
            return null;
        }

        FilenameFilter filter;

        if (type == 0)
            filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".jpg") || name.endsWith(".jpeg");
                }
            };
        else
            filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".mp4"))
                        return true;
                    else
                        return false;
                }
            };

        List<String> outputList = Arrays.asList(dir.list(filter));
        // Ascending string order puts older names first, because the zero-padded date and time run
        // from year down to second; the loop below then reverses that order.
        Collections.sort(outputList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        String[]result = outputList.toArray(new String[0]);

        // newest first
        String[] finalOutput = new String[result.length];
        for (int i = result.length - 1, j = 0; i >= 0; i--, j++) {
            finalOutput[j] = folderPath + "/" + result[i];
        }

        return finalOutput;
    }

    /**
     * type 0 gives PIC_<time>.jpg and type 1 gives REC_<time>.mp4, while any other type appends
     * nothing. Names change only once a second, so callers check whether the file already exists.
     */
    public static String generateFilename(int type) {
        StringBuilder builder = new StringBuilder();

        switch (type) {
            case 0:
                builder.append("PIC_");
                builder.append(dateFormat.format(new Date()));
                builder.append(".jpg");
                break;
            case 1:
                builder.append("REC_");
                builder.append(dateFormat.format(new Date()));
                builder.append(".mp4");
                break;
        }

        return builder.toString();
    }

    /**
     * Returns at once. A new thread decodes the frame, rotates it if asked, crops it to 640x480
     * and writes it as JPEG at quality 100. It sends message 0 to handler only on success. If the
     * name is already taken, nothing is written.
     */
    public static void savePhoto(final FrameBufferPool.FrameBuffer photo, final boolean reversed, final Handler handler) {
        // Named on the caller's thread, so the time is that of the request, not of when the worker
        // runs.
        final String filename = generateFilename(0);
        // Paired with the free() below, which runs on the worker thread whether or not a photo is
        // written.
        photo.use();

        Thread savePhoto = new Thread() {
            @Override
            public void run() {
                File file = new File(PHOTO_PATH + File.separator + filename);

                if (!file.exists()) {
                    FileOutputStream fos;
                    try {
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(photo.bytes(), 0, photo.size());

                        if (bitmap != null) {
                            Bitmap resizedBitmap = null;

                            if (reversed) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(180);
                                Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                resizedBitmap = ImageUtil.cropResize(tmpBitmap, 640, 480);
                                tmpBitmap.recycle();
                            } else {
                                resizedBitmap = ImageUtil.cropResize(bitmap, 640, 480);
                            }

                            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            resizedBitmap.recycle();
                            bitmap.recycle();
                            handler.obtainMessage(0).sendToTarget();
                        } else {
                            // A frame that does not decode leaves no empty photo.
                            fos.close();
                            file.delete();
                        }
                    } catch (IOException e) {
                        // Removes a partly written file after a failed write.
                        e.printStackTrace();
                        if (file.exists())
                            file.delete();
                    } finally {
                        photo.free();
                    }
                } else {
                    photo.free();
                }
            }
        };
        savePhoto.start();
    }
}

/*
 * Tests the AVI and MP4 encoders and photo saving against real files in FileUtil's folders. An
 * encoder is started, asked for a file, fed frames, closed and killed, with the Listener latches
 * used to wait for its reports. That is the order of calls recordAvi follows, and the other
 * encoder tests follow it too. The AVI test reads the written file with RandomAccessFile and
 * checks the little-endian header counts, the frame chunks and the idx1 index against each other
 * and against AviDecoder. recordAvi is public so MediaListActivityTest can get a playable video
 * from it.
 */
package com.belveza.yeeplane.activity.fpvHT.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.belveza.yeeplane.activity.fpvHT.common.FrameBufferPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncoderTest {

    /**
     * Counts the encoder's reports; finished opens once a file is done.
     */
    static class Listener implements VideoEncoderListener {
        /**
         * Each latch opens on the first report of its kind. errors is written on the encoder's
         * side and read by the test, so it is a thread-safe list.
         */
        final CountDownLatch ready = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        final List<Integer> errors = new CopyOnWriteArrayList<>();

        @Override
        public void onReadyToEncode() {
            ready.countDown();
        }

        @Override
        public void onEncodingError(int errorType) {
            errors.add(errorType);
        }

        @Override
        public void onFinishEncoding() {
            finished.countDown();
        }
    }

    @Before
    public void folders() {
        FileUtil.checkAndCreateFolder();
        // Clearing the video folder is what makes the one-file checks after recording hold.
        for (File f : new File(FileUtil.VIDEO_PATH).listFiles()) f.delete();
    }

    static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Compresses an 800 by 600 JPEG into a pooled buffer, and setSize records how many bytes are
     * valid. The buffer must be large enough, or arraycopy throws IndexOutOfBoundsException. The
     * caller frees the frame.
     */
    static FrameBufferPool.FrameBuffer jpeg(FrameBufferPool pool, int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture(800, 600, color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        FrameBufferPool.FrameBuffer frame = pool.obtain();
        System.arraycopy(out.toByteArray(), 0, frame.bytes(), 0, out.size());
        frame.setSize(out.size());
        return frame;
    }

    /**
     * AVI integers are little-endian while readInt reads big-endian, so the bytes are reversed.
     * For example, the bytes 03 00 00 00 read as 0x03000000 and become 3.
     */
    static int le(RandomAccessFile file, long position) throws Exception {
        file.seek(position);
        return Integer.reverseBytes(file.readInt());
    }

    /**
     * Takes the names that a file made now, or a second later, would get in that folder.
     */
    static void takeTheNamesOfNow(String folder, String pattern) throws Exception {
        SimpleDateFormat names = new SimpleDateFormat(pattern, Locale.CHINA);
        long now = System.currentTimeMillis();
        // Taking the next second's name as well keeps the name taken even if the clock ticks over
        // before the encoder builds its own.
        for (long time : new long[]{now, now + 1000}) {
            new File(folder, names.format(new Date(time))).createNewFile();
        }
    }

    /**
     * Records three frames, and one that does not decode, through AviEncoder into the video
     * folder, opening the file as soon as the encoder starts.
     */
    public static File recordAvi() throws Exception {
        AviEncoder encoder = new AviEncoder();
        Listener listener = new Listener();
        encoder.setVideoEncoderListener(listener);
        encoder.start();
        encoder.openNewFile();
        assertTrue(listener.ready.await(5, TimeUnit.SECONDS));
        FrameBufferPool pool = new FrameBufferPool();
        // This buffer holds 100 bytes that were never written as a JPEG. The header asserts in the
        // AVI test still expect only the three good frames.
        FrameBufferPool.FrameBuffer corrupt = pool.obtain();
        corrupt.setSize(100);
        encoder.feed(corrupt);
        corrupt.free();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            FrameBufferPool.FrameBuffer frame = jpeg(pool, color);
            encoder.feed(frame);
            frame.free();
        }
        // The pause gives the encoder time to write what it was fed before closeFile is called.
        Thread.sleep(500);
        encoder.closeFile();
        assertTrue(listener.finished.await(5, TimeUnit.SECONDS));
        encoder.kill();
        File[] files = new File(FileUtil.VIDEO_PATH).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void aviHeaderNamesTheSizesAndIndexOfItsFrames() throws Exception {
        File[] files = {recordAvi()};
        // The AVI data is saved under an REC_ name with an .mp4 extension.
        assertTrue(files[0].getName().matches("REC_.*\\.mp4"));
        try (RandomAccessFile avi = new RandomAccessFile(files[0], "r")) {
            assertEquals(3, le(avi, AviEncoder.OFFSET_FRAME_NUM_AVIH));
            assertEquals(640, le(avi, AviEncoder.OFFSET_WIDTH_AVIH));
            assertEquals(480, le(avi, AviEncoder.OFFSET_HEIGHT_STRF));
            assertEquals(3, le(avi, AviEncoder.OFFSET_FRAME_NUM_STRH));
            int moviSize = le(avi, AviEncoder.OFFSET_MOVI_SIZE);
            // Each chunk is an 8-byte header, a tag followed by a little-endian size, and then the
            // data. The walk starts at 326 and advances by 8 plus the size, and each chunk's data
            // must begin with the JPEG start-of-image marker 0xFFD8.
            long position = 326;
            int[] sizes = new int[3];
            for (int i = 0; i < 3; i++) {
                sizes[i] = le(avi, position + 4);
                assertEquals(248, sizes[i] % 256);
                avi.seek(position + 8);
                assertEquals(0xFFD8, avi.readUnsignedShort());
                position += 8 + sizes[i];
            }
            // The movi size is 4 bytes for its own tag, plus 8 for each of the three chunk
            // headers, plus the three data sizes.
            assertEquals(4 + 3 * 8 + sizes[0] + sizes[1] + sizes[2], moviSize);
            avi.seek(position);
            byte[] tag = new byte[4];
            avi.readFully(tag);
            assertEquals("idx1", new String(tag, "ASCII"));
            // The index is 48 bytes, three entries of 16. Each entry's offset sits 8 bytes into it
            // and its size 12 bytes in, and the offsets count from the movi tag: 4 for the first
            // chunk, then 4 + 8 + sizes[0] for the second.
            assertEquals(48, le(avi, position + 4));
            assertArrayEquals(new int[]{4, sizes[0]}, new int[]{le(avi, position + 16), le(avi, position + 20)});
            assertArrayEquals(new int[]{4 + 8 + sizes[0], sizes[1]}, new int[]{le(avi, position + 32), le(avi, position + 36)});
            // The file-size field excludes the 8-byte RIFF header.
            assertEquals(avi.length() - 8, le(avi, AviEncoder.OFFSET_FILE_SIZE));

            AviDecoder decoder = new AviDecoder(files[0].getPath(), null);
            assertEquals(3, decoder.getFrameNum());
            // A duration of 300 for 3 frames means 100 ms per frame.
            assertEquals(300, decoder.getDuration());
        }
    }

    @Test
    public void aviEncoderRefusesASecondFileInTheSameSecond() throws Exception {
        AviEncoder encoder = new AviEncoder();
        Listener listener = new Listener();
        encoder.setVideoEncoderListener(listener);
        encoder.start();
        Thread.sleep(100);
        // The brief pause lets the encoder start. Then the names for this second and the next are
        // taken, so openNewFile must report FILE_ALREADY_EXIST, and ready must never open.
        takeTheNamesOfNow(FileUtil.VIDEO_PATH, "'REC_'yyyy-MM-dd_HH-mm-ss'.mp4'");
        encoder.openNewFile();
        Thread.sleep(300);
        encoder.kill();
        assertEquals(VideoEncoderListener.FILE_ALREADY_EXIST, (int) listener.errors.get(0));
        assertEquals(1, listener.ready.getCount());
    }

    @Test
    public void killBeforeTheFileOpensKeepsTheLastRecording() throws Exception {
        File last = recordAvi();
        AviEncoder encoder = new AviEncoder();
        encoder.start();
        Thread.sleep(100);
        // kill follows openNewFile at once, and the recording made earlier must survive it.
        encoder.openNewFile();
        encoder.kill();
        assertTrue(last.exists());
    }

    @Test
    public void aPhotoWhoseNameIsTakenStillGivesItsBufferBack() throws Exception {
        takeTheNamesOfNow(FileUtil.PHOTO_PATH, "'PIC_'yyyy-MM-dd_HH-mm-ss'.jpg'");
        FrameBufferPool pool = new FrameBufferPool();
        FrameBufferPool.FrameBuffer photo = jpeg(pool, Color.RED);
        // Saving fails because the name is taken. Once the caller frees the buffer too, obtain
        // must return this same buffer, so the failed save must not keep hold of it.
        FileUtil.savePhoto(photo, false, new Handler(Looper.getMainLooper()));
        Thread.sleep(300);
        photo.free();
        assertSame(photo, pool.obtain());
    }

    @Test
    public void mp4EncoderHandsItsFramesToTheNativeLibrary() throws Exception {
        Mp4Encoder encoder = new Mp4Encoder(640, 480, 10, 1000000);
        Listener listener = new Listener();
        encoder.setVideoEncoderListener(listener);
        encoder.start();
        encoder.openNewFile();
        Thread.sleep(200);
        encoder.feed(picture(1280, 720, Color.RED));
        encoder.feed(picture(1280, 720, Color.GREEN));
        encoder.feed(picture(640, 480, Color.BLUE));
        Thread.sleep(500);
        encoder.closeFile();
        assertTrue(listener.finished.await(5, TimeUnit.SECONDS));
        encoder.kill();
        File[] files = new File(FileUtil.VIDEO_PATH).listFiles();
        assertEquals(1, files.length);
        // 3 × 640 × 480 × 4 = 3,686,400 bytes. So every frame, including the 1280 by 720 ones, is
        // written at the encoder's 640 by 480 size with four bytes per pixel.
        assertEquals(3L * 640 * 480 * 4, files[0].length());
    }
}

/*
 * Records a stream of JPEG frame buffers into an AVI file on a background thread. openNewFile,
 * feed and closeFile move a shared status through IDLE, NEW, ENCODING and MOVI_FINISHED. From
 * there run creates the file, writes aviHead and moviHead, and turns each queued frame into a
 * padded '00dc' chunk: it decodes it, may rotate it, crops it to 640x480 and re-encodes it. Once
 * closeFile is called and the queue is drained, run appends an idx1 index built from frameSizes
 * and closes the stream. It then patches the size and frame-count fields of the header in place
 * with RandomAccessFile. The listener hears of readiness, completion and numbered errors, and kill
 * abandons the file and ends the thread.
 */
package com.belveza.yeeplane.activity.fpvHT.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.belveza.yeeplane.activity.fpvHT.common.FrameBufferPool;
import com.belveza.yeeplane.activity.fpvHT.cv.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AviEncoder extends Thread {

    /**
     * Values of status. run advances them, while openNewFile, closeFile, kill and reset set them
     * from other threads under the instance lock.
     */
    private final static int IDLE = 0;
    private final static int NEW = 1;
    private final static int ENCODING = 2;
    private final static int MOVI_FINISHED = 3;
    private final static int IDX_FINISHED = 4;

    /**
     * Byte positions of 4-byte little-endian fields, counted from the start of aviHead, which is
     * also the start of the file. setFrameInterval patches some of them in aviHead before a file
     * is written, and rewriteAviHead patches others in the finished file.
     */
    static final int OFFSET_FILE_SIZE = 4;
    static final int OFFSET_FRAMEINTERVAL_AVIH = 32;
    static final int OFFSET_WIDTH_AVIH = 64;
    static final int OFFSET_HEIGHT_AVIH = 68;
    static final int OFFSET_FRAME_NUM_AVIH = 48;
    static final int OFFSET_FRAMEINTERVAL_STRL = 128;
    static final int OFFSET_FRAME_NUM_STRH = 140;
    static final int OFFSET_WIDTH_STRF = 176;
    static final int OFFSET_HEIGHT_STRF = 180;
    static final int OFFSET_IMAGE_SIZE = 192;
    static final int OFFSET_MOVI_SIZE = 318;
    
    /**
     * Little-endian 4-byte values that setFrameInterval can copy into aviHead; of the three
     * groups, only the _30W one is referenced in this class.
     */
    static final byte[] width_12W = {(byte) 0xc0, 0x01, 0, 0};
    static final byte[] height_12W = {0, 0x01, 0, 0};
    static final byte[] image_size_12W = {0, 0x40, 0x05, 0};
    
    static final byte[] width_30W = {(byte) 0x80, 0x02, 0, 0};
    static final byte[] height_30W = {(byte) 0xe0, 0x01, 0, 0};
    static final byte[] image_size_30W = {0, 0x10, 0x0e, 0};
    
    static final byte[] width_15W = {(byte)0xc0, 0x02, 0, 0};
    static final byte[] height_15W = {0x20, 0x01, 0, 0};
    static final byte[] image_size_15W = {0, (byte)0xc0, 0x06, 0};

    //file header
    final static byte[] aviHead = {
            82, 73, 70, 70, (byte) 0x26, (byte) 0xa9, (byte) 0x09, 0, 65, 86, 73, 32, // RIFF file header
            76, 73, 83, 84, 38, (byte) 0x01, 0, 0, // LIST chunk
            104, 100, 114, 108, 97, 118, 105, 104, // avi header start
            56, 0, 0, 0, (byte) 0xa0, (byte) 0x86, 0x01, 0, // frame interval
            (byte) 0x5d, 0x3e, 0x01, 0, 0, 0, 0, 0, // bytes per second
            16, 0x01, 0, 0, // flag
            0x1e, 0, 0, 0, // frame number
            0, 0, 0, 0, // initial frame
            0x01, 0, 0, 0, // stream number
            0, 0, 0, 0, // suggested buffer
            (byte) 0x80, 0x02, 0, 0, // width
            (byte) 0xe0, 0x01, 0, 0, // height
            0, 0, 0, 0, // time scale
            0, 0, 0, 0, // data rate
            0, 0, 0, 0, // start time
            0, 0, 0, 0, // data length
            76, 73, 83, 84, // LIST chunk
            0x74, 0, 0, 0, // size
            115, 116, 114, 108, // strl
            115, 116, 114, 104, // strh
            56, 0, 0, 0, // size
            118, 105, 100, 115, // type
            77, 74, 80, 71, // JPEG codec
            0, 0, 0, 0, // flag
            0, 0, 0, 0, // priority
            0, 0, 0, 0, // initial frame
            (byte) 0xa0, (byte) 0x86, 0x01, 0, // frame interval
            0x40, 0x42, 0x0f, 0, // rate
            0, 0, 0, 0, // first frame
            0x1e, 0, 0, 0, // frame number
            0, 0, 0, 0, // suggested buffer size
            0, 0, 0, 0, // quality
            0, 0, 0, 0, // sample size
            0, 0, // left
            0, 0, // top
            0, 0, // right
            0, 0, // bottom
            115, 116, 114, 102, // strf
            40, 0, 0, 0, // size
            40, 0, 0, 0, // size of the BITMAPINFOHEADER structure
            (byte) 0x80, 0x02, 0, 0, // width
            (byte) 0xe0, 0x01, 0, 0, // height
            0x01, 0x00, // planes of the target device
            0x18, 0x00, // bit count
            0x4d, 0x4a, 0x50, 0x47, // compression
            0x00, 0x10, 0x0e, 0x00, // image size (bytes)
            0x00, 0x00, 0x00, 0x00, // horizontal pixels/meter
            0x00, 0x00, 0x00, 0x00, // vertical pixels/meter
            0x00, 0x00, 0x00, 0x00, // colors used
            0x00, 0x00, 0x00, 0x00, // colorsimportant
            76, 73, 83, 84, // LIST chunk
            0x5e, 0x00, 0x00, 0x00, // size
            115, 116, 114, 108, // strl
            115, 116, 114, 104, // strh
            56, 0, 0, 0, // size
            97, 117, 100, 115, // type
            0x01, 0x00, 0x00, 0x00, // handler
            0x01, 0x00, 0x00, 0x00, // flag
            (byte) 0x40, 0x1f, 0, 0, // priority
            0x00, 0x00, 0x00, 0x00, // initial frame
            0x7d, 0, 0, 0, // scale
            0x40, 0x42, 0x0f, 0, // rate
            0, 0, 0, 0, // start
            0, 0, 0, 0, // length
            0x00, 0x00, 0x00, 0x00, // suggested buffer size
            0, 0, 0, 0, // quality
            0, 0, 0, 0, // sample size
            0, 0, 0, 0, 0, 0, 0, 0, // frame rectangle
            115, 116, 114, 102, // strf
            18, 0, 0, 0, // size
            0x01, 0, 1, 0,
            (byte) 0x40, 0x1f, 0, 0,
            (byte) 0x80, 0x3e, 0, 0,
            2, 0, 16, 0,
            0, 0,
    };

    /**
     * Written straight after aviHead by writeHead; the frame chunks and then the index follow it
     * in the file.
     */
    static byte[] moviHead = {
            76, 73, 83, 84, // LIST chunk
            0x04, (byte) 0xa6, 0x09, 0, // size
            109, 111, 118, 105 // 'movi'
    };
    //image frame data
    static byte[] frameHead = {
            48, 48, 100, 99 // '00dc'
    };

    // index
    static byte[] idxHead = {
            105, 100, 120, 49, // 'idx1'
            (byte) 0xe0, 0x01, 0, 0 // size
    };

    /**
     * Prefix of every 16-byte idx1 entry: writeIdx follows these 8 bytes with the frame's offset
     * and its padded size, 4 bytes each.
     */
    static byte[] idxEntryHead = {
            48, 48, 100, 99, // '00dc'
            16, 0, 0, 0 // size
    };

    /**
     * Static, as is aviHead, so setFPS changes the rate for every encoder and for every file whose
     * head is written afterwards. The default of 10 gives the interval 100000.
     */
    private static int FPS = 10;
    private static int FRAME_INTERVAL = 100000;

    private boolean reversed;

    private String filename;
    private File file;
    private FileOutputStream fos;
    /**
     * Zero filler for frame padding. calculateBytesToFill never asks for more than 255 bytes, so
     * 256 is always enough.
     */
    private byte[] dummy = new byte[256];

    /**
     * Filled by feed on the caller's thread and drained by run and reset. LinkedBlockingQueue is
     * thread-safe, so adding and polling need no extra lock.
     */
    private Queue<FrameBufferPool.FrameBuffer> frames = new LinkedBlockingQueue<FrameBufferPool.FrameBuffer>();
    /**
     * Padded size of each written frame, in file order. writeIdx and rewriteAviHead derive the
     * index entries and every header size from it, and reset clears it for the next recording.
     */
    private List<Integer> frameSizes = new ArrayList<Integer>();

    private VideoEncoderListener listener;

    private boolean running;

    private int status = IDLE;

    /**
     * Built once in the constructor and reused for every reversed frame.
     */
    private Matrix reverseMatrix = new Matrix();

    public AviEncoder() {
        reverseMatrix.postRotate(180);
    }

    public static void setFPS(int fps) {
        FPS = fps;
        setFrameInterval();
    }

    private static void setFrameInterval() {
        Log.e("avi encoder", "fps " + FPS);
        // Integer division truncates, so 13 fps gives 76923. FPS must not be zero, because 1000000
        // / 0 throws ArithmeticException.
        FRAME_INTERVAL = 1000000 / FPS;

        // Splits the value into little-endian bytes, lowest first, and writes it to both interval
        // fields. For example 100000 becomes 0xa0, 0x86, 0x01, 0x00.
        byte[] interval = new byte[4];
        interval[0] = (byte) (FRAME_INTERVAL & 0x000000ff);
        interval[1] = (byte) ((FRAME_INTERVAL & 0x0000ff00) >> 8);
        interval[2] = (byte) ((FRAME_INTERVAL & 0x00ff0000) >> 16);
        interval[3] = (byte) ((FRAME_INTERVAL & 0xff000000) >> 24);

        for (int i = 0; i != 4; i++) {
            aviHead[OFFSET_FRAMEINTERVAL_AVIH + i] = interval[i];
            aviHead[OFFSET_FRAMEINTERVAL_STRL + i] = interval[i];
        }

        // 13 fps writes the _30W width, height and image size again: 640x480, the size every frame
        // is scaled to and the one aviHead starts with.
        if (FPS == 13) {
            for (int i = 0; i != 4; i++) {
                aviHead[OFFSET_WIDTH_AVIH + i] = width_30W[i];
                aviHead[OFFSET_HEIGHT_AVIH + i] = height_30W[i];
                aviHead[OFFSET_WIDTH_STRF + i] = width_30W[i];
                aviHead[OFFSET_HEIGHT_STRF + i] = height_30W[i];
                aviHead[OFFSET_IMAGE_SIZE + i] = image_size_30W[i];
            }
        }
    }

    public void setVideoEncoderListener(VideoEncoderListener listener) {
        this.listener = listener;
    }

    /**
     * Loops until kill clears running. Each pass opens a requested file, handles one queued frame,
     * or finishes a closed file, then rechecks status from the top, so changes made by other
     * threads are seen between steps.
     */
    @Override
    public void run() {
        running = true;

        while (running) {
            try {
                if (status == IDLE || status == NEW) {
                    synchronized (this) {
                        // Waits unless openNewFile or kill came first. Woken by openNewFile, kill
                        // or a spurious wakeup. Anything but NEW reports error 2, so a kill while
                        // idle reports it once before the loop ends.
                        if (status == IDLE && running)
                            wait();
                    }

                    if (status == NEW) {
                        // Names change only once a second, so a second recording started within
                        // the same second finds the file already present and reports error 0.
                        filename = FileUtil.generateFilename(1);
                        file = new File(FileUtil.VIDEO_PATH + "/" + filename);

                        if (file.exists()) {
                            if (listener != null)
                                listener.onEncodingError(0);

                            reset();
                        } else {
                            try {
                                file.createNewFile();
                                fos = new FileOutputStream(file);

                                // rewriteAviHead later overwrites the sizes and frame counts in
                                // this head with the real ones.
                                writeHead();
                                // status becomes ENCODING only after the head is written. feed
                                // drops frames until then, so every frame chunk lands after
                                // moviHead.
                                status = ENCODING;

                                if (listener != null)
                                    listener.onReadyToEncode();

                            } catch (IOException e) {
                                e.printStackTrace();

                                if (listener != null)
                                    listener.onEncodingError(1);

                                // The file created above stays on disk; only the stream is closed.
                                closeQuietly();
                                reset();
                            }
                        }
                    } else {
                        if (listener != null)
                            listener.onEncodingError(2);

                        reset();
                    }
                }

                // Frames still queued after closeFile are written before the index, so closing
                // keeps every frame that feed accepted.
                if ((status == ENCODING) || (status == MOVI_FINISHED && (!frames.isEmpty()))) {
                    if (frames.isEmpty()) {
                        synchronized (this) {
                            // Woken by feed, closeFile or kill, unless one came first; the
                            // continue rechecks status and running.
                            if (frames.isEmpty() && status == ENCODING)
                                wait();
                        }
                        continue;
                    }

                    // poll can still return null if reset or kill emptied the queue after the
                    // isEmpty check, since run does not hold the lock here.
                    FrameBufferPool.FrameBuffer frame = frames.poll();
                    if (frame == null) continue;

                    Bitmap bitmap = BitmapFactory.decodeByteArray(frame.bytes(), 0, frame.size());
                    // A frame that does not decode is passed over.
                    if (bitmap == null) {
                        frame.free();
                        continue;
                    }

                    Bitmap resizedBitmap = null;
                    if (reversed) {
                        // Rotates by 180 degrees with filtering before cropping; the rotated copy
                        // is recycled once cropResize has returned.
                        Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), reverseMatrix, true);
                        resizedBitmap = ImageUtil.cropResize(tmp, 640, 480);
                        tmp.recycle();
                    } else {
                        resizedBitmap = ImageUtil.cropResize(bitmap, 640, 480);
                    }

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encoded at JPEG quality 100, so every chunk holds a JPEG of the size
                    // asked of cropResize, whatever the source size.
                    resizedBitmap.compress(
                            Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] rawData = stream.toByteArray();
                    bitmap.recycle();
                    resizedBitmap.recycle();

                    int size = rawData.length;
                    // For example a 1000-byte JPEG gets 16 bytes of padding, and 1016 is recorded
                    // as the chunk size.
                    int bytesToFill = calculateBytesToFill(size);
                    writeFrameData(rawData, size + bytesToFill, bytesToFill);

                    // Balances the use() done by feed.
                    frame.free();
                } else if (status == MOVI_FINISHED) {
                    // writeIdx sets IDX_FINISHED, so the header is patched later in this same
                    // pass, after the stream has been flushed and closed.
                    writeIdx();
                    fos.flush();
                    fos.close();
                }

                if (status == IDX_FINISHED) {
                    rewriteAviHead();
                    // reset runs before onFinishEncoding, so a listener that calls openNewFile
                    // from the callback finds IDLE and its request is taken.
                    reset();

                    if (listener != null)
                        listener.onFinishEncoding();
                }
            } catch (InterruptedException e) {
                // An interrupted wait is only logged; the loop goes on with the same status.
                e.printStackTrace();
            } catch (IOException e) {
                // A failed write ends the recording, so a failed index is not written again.
                e.printStackTrace();

                if (listener != null)
                    listener.onEncodingError(VideoEncoderListener.FAIL_TO_WRITE_FILE);

                closeQuietly();
                reset();
            }
        }
    }

    /**
     * reset encoder status and data structures
     */
    private void reset() {
        synchronized (this) {
            status = IDLE;
            // Each queued frame was held by feed.
            FrameBufferPool.FrameBuffer frame;
            while ((frame = frames.poll()) != null)
                frame.free();
            frameSizes.clear();
        }
    }

    /**
     * Used on error paths, where a failure while closing is only logged.
     */
    private void closeQuietly() {
        try {
            if (fos != null)
                fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeHead() throws IOException {
        fos.write(aviHead);
        fos.write(moviHead);
    }

    /**
     * Writes one chunk: the '00dc' tag, totalSize as 4 little-endian bytes, the JPEG, then
     * bytesToFill zero bytes. The chunk therefore takes 8 + totalSize bytes in the file, and
     * totalSize is recorded first for the index.
     */
    private void writeFrameData(byte[] data, int totalSize, int bytesToFill)
            throws IOException {
        frameSizes.add(totalSize);

        fos.write(frameHead);
        int size = totalSize;
        // write(int) keeps only the low 8 bits of each shifted value, so the sign of the top byte
        // does not matter.
        fos.write(size & 0x000000ff);
        fos.write((size & 0x0000ff00) >> 8);
        fos.write((size & 0x00ff0000) >> 16);
        fos.write((size & 0xff000000) >> 24);

        fos.write(data, 0, data.length);

        if (bytesToFill > 0)
            fos.write(dummy, 0, bytesToFill);
    }

    /**
     * Appends the idx1 chunk after the last frame, with a size of 16 bytes per frame; with no
     * frames it writes the header alone. Each entry's offset starts at 4 and grows by 8 plus the
     * previous size, so sizes 1016 and 504 give offsets 4 and 1028.
     */
    private void writeIdx() throws IOException {
        int frameNum = frameSizes.size();

        int idxSize = frameNum * 16;
        idxHead[4] = (byte) (idxSize & 0x000000ff);
        idxHead[5] = (byte) ((idxSize & 0x0000ff00) >> 8);
        idxHead[6] = (byte) ((idxSize & 0x00ff0000) >> 16);
        idxHead[7] = (byte) ((idxSize & 0xff000000) >> 24);

        fos.write(idxHead);

        int position = 4;
        byte[] content = new byte[4];
        byte[] size = new byte[4];

        for (int i = 0; i != frameSizes.size(); i++) {
            fos.write(idxEntryHead);

            content[0] = (byte) (position & 0x000000ff);
            content[1] = (byte) ((position & 0x0000ff00) >> 8);
            content[2] = (byte) ((position & 0x00ff0000) >> 16);
            content[3] = (byte) ((position & 0xff000000) >> 24);

            int frame_size = frameSizes.get(i);
            size[0] = (byte) (frame_size & 0x000000ff);
            size[1] = (byte) ((frame_size & 0x0000ff00) >> 8);
            size[2] = (byte) ((frame_size & 0x00ff0000) >> 16);
            size[3] = (byte) ((frame_size & 0xff000000) >> 24);

            fos.write(content);
            fos.write(size);

            position += 8;
            position += frame_size;
        }

        status = IDX_FINISHED;
    }

    /**
     * Patches the finished file in place: the file size field, both frame-count fields and the
     * movi size, all derived from frameSizes. It returns without writing if the file no longer
     * exists.
     */
    private void rewriteAviHead() throws IOException {
        File file = new File(FileUtil.VIDEO_PATH + "/" + filename);

        if (!file.exists()) return;

        // Opened separately from fos, which run has already closed.
        RandomAccessFile raf = new RandomAccessFile(file, "rw");

        // With two frames of 1016 and 504 bytes, videoSize is 1520 + 16 = 1536. The file size
        // field then gets 1536 + 290 + 32 + 36 = 1894, and the movi size gets 1540.
        int videoSize = 0;
        for (int i = 0; i != frameSizes.size(); i++) {
            videoSize += frameSizes.get(i);
        }

        // add frame chunk headers
        videoSize += frameSizes.size() * 8;

        // total size
        int totalSize = videoSize + 290 + frameSizes.size() * 16 + 36;

        byte[] content = new byte[4];
        content[0] = (byte) (totalSize & 0x000000ff);
        content[1] = (byte) ((totalSize & 0x0000ff00) >> 8);
        content[2] = (byte) ((totalSize & 0x00ff0000) >> 16);
        content[3] = (byte) ((totalSize & 0xff000000) >> 24);

        // file size
        raf.seek(OFFSET_FILE_SIZE);
        raf.write(content);

        int frameNum = frameSizes.size();
        content[0] = (byte) (frameNum & 0x000000ff);
        content[1] = (byte) ((frameNum & 0x0000ff00) >> 8);
        content[2] = (byte) ((frameNum & 0x00ff0000) >> 16);
        content[3] = (byte) ((frameNum & 0xff000000) >> 24);

        // frame num
        raf.seek(OFFSET_FRAME_NUM_AVIH);
        raf.write(content);

        raf.seek(OFFSET_FRAME_NUM_STRH);
        raf.write(content);

        int moviSize = videoSize + 4;
        content[0] = (byte) (moviSize & 0x000000ff);
        content[1] = (byte) ((moviSize & 0x0000ff00) >> 8);
        content[2] = (byte) ((moviSize & 0x00ff0000) >> 16);
        content[3] = (byte) ((moviSize & 0xff000000) >> 24);

        // movi size
        raf.seek(OFFSET_MOVI_SIZE);
        raf.write(content);
        raf.close();
    }

    /**
     * Padding needed so that the frame size modulo 256 becomes 248.
     */
    private int calculateBytesToFill(int size) {
        int bytesToFill = 0;

        // 1000 % 256 is 232, giving 16 bytes. 1020 % 256 is 252, giving 256 - 252 + 248 = 252
        // bytes. A remainder of exactly 248 needs none, and the largest fill ever returned is 255,
        // at remainder 249.
        if (size % 256 < 248) {
            bytesToFill = 248 - size % 256;
        } else if (size % 256 > 248) {
            bytesToFill = 256 - size % 256 + 248;
        }

        return bytesToFill;
    }

    /**
     * Ignored unless IDLE, so a call during a recording does nothing. The notify wakes run's idle
     * wait.
     */
    public void openNewFile() {
        if (status == IDLE) {
            synchronized (this) {
                status = NEW;
                notify();
            }
        }
    }

    /**
     * Accepts frames only while ENCODING. Any other frame is left untouched, without use(), so the
     * encoder takes no hold on it.
     */
    public void feed(FrameBufferPool.FrameBuffer frame) {
        if (status == ENCODING) {
            frame.use();
            frames.add(frame);
            synchronized (this) {
                notify();
            }
        }
    }

    public void setReversed(Boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Only ends an ENCODING recording. run then drains the queue, writes the index and patches the
     * header before calling onFinishEncoding.
     */
    public void closeFile() {
        if (status == ENCODING) {
            synchronized (this) {
                status = MOVI_FINISHED;
                notify();
            }
        }
    }

    /**
     * Abandons any recording in progress: queued frames are let go and the partly written file is
     * deleted. A file asked for but not yet opened (NEW) leaves the last one alone. The notify
     * then lets run leave its wait and exit the loop.
     */
    public synchronized void kill() {
        if (status != IDLE) {
            try {
                if (status != NEW && file.exists()) {
                    file.delete();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            reset();
        }

        running = false;
        this.notify();
    }

    public void setVideoWidth(int mPreviewWidth) {

    }

    public void setVideoHeight(int mPreviewHeight) {

    }

    public void setFrameRate(int mPreviewFrameRate) {

    }

}

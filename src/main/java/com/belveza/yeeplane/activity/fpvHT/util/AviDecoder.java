/*
 * The constructor does all the parsing at once. It checks the RIFF and AVI tags and reads the
 * frame interval at the header offset shared with AviEncoder. It then walks the top-level chunks
 * to the movi list and records the data offset and size of each 00dc chunk. getFrame reopens the
 * file on every call and reads one recorded range. run() only paces the progress callbacks at the
 * frame interval and does not decode anything, so start() needs a non-null listener.
 */
package com.belveza.yeeplane.activity.fpvHT.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the AVI files that AviEncoder writes: the frame interval from the main header, and the
 * JPEG frame chunks of the movi list. start() plays the frames at that interval to the listener.
 */
public class AviDecoder extends Thread {

    public interface AviDecoderListener {
        void onPrepared(AviDecoder decoder);

        void onProgress(AviDecoder decoder, int timeMs, int progressFrame);

        void onCompletion(AviDecoder decoder);
    }

    private final String path;
    private final AviDecoderListener listener;
    /**
     * Microseconds per frame, as in the AVI main header. It is divided by 1000 wherever
     * milliseconds are needed.
     */
    private final int frameInterval;
    /**
     * Each entry is {offset of the JPEG data in the file, its size in bytes}.
     */
    private final List<long[]> frames = new ArrayList<>();

    /**
     * Tells the listener, if any, once the file is read.
     *
     * @throws IOException when the file is not such an AVI file
     */
    public AviDecoder(String path, AviDecoderListener listener) throws IOException {
        this.path = path;
        this.listener = listener;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // Only the tags at offsets 0 and 8 are checked; the RIFF size in between is not.
            if (!"RIFF".equals(readTag(file, 0)) || !"AVI ".equals(readTag(file, 8))) {
                throw new IOException("not an AVI file: " + path);
            }
            frameInterval = readInt(file, AviEncoder.OFFSET_FRAMEINTERVAL_AVIH);
            // The walk starts past the 12-byte RIFF header. Each chunk is a 4-byte tag, a 4-byte
            // little-endian size, and then its data.
            long position = 12;
            // 12 bytes are needed to read a chunk's tag, size and list type.
            while (position + 12 <= file.length()) {
                int size = readInt(file, position + 4);
                if ("LIST".equals(readTag(file, position)) && "movi".equals(readTag(file, position + 8))) {
                    // The movi body starts 12 bytes in, after LIST, the size and movi. Its end is
                    // clamped to the file's length, so a truncated file still yields the frames
                    // that fit.
                    readFrames(file, position + 12, Math.min(file.length(), position + 8 + size));
                    break;
                }
                // Skips the chunk's 8-byte header and its data.
                position += 8 + size;
            }
        }
        if (frames.isEmpty()) {
            // This is also reached when no movi list was found.
            throw new IOException("no frames in " + path);
        }
        if (listener != null) {
            // onPrepared runs on the constructing thread, before the constructor returns.
            listener.onPrepared(this);
        }
    }

    private void readFrames(RandomAccessFile file, long position, long end) throws IOException {
        while (position + 8 <= end) {
            int size = readInt(file, position + 4);
            // Chunks with other tags are skipped. So are chunks with a negative size or one that
            // runs past the list's end.
            if ("00dc".equals(readTag(file, position)) && size >= 0 && position + 8 + size <= end) {
                frames.add(new long[]{position + 8, size});
            }
            // Odd-sized chunks carry one pad byte. For example, size 1001 puts the next chunk at
            // position + 8 + 1001 + 1.
            position += 8 + size + (size & 1);
        }
    }

    private static String readTag(RandomAccessFile file, long position) throws IOException {
        byte[] tag = new byte[4];
        file.seek(position);
        file.readFully(tag);
        // ISO-8859-1 maps each byte to one char, so the 4-byte tags compare exactly.
        return new String(tag, "ISO-8859-1");
    }

    private static int readInt(RandomAccessFile file, long position) throws IOException {
        file.seek(position);
        // RandomAccessFile.readInt is big-endian and AVI is little-endian. For example, the bytes
        // 10 00 00 00 read as 0x10000000, which reverses to 16.
        return Integer.reverseBytes(file.readInt());
    }

    public int getFrameNum() {
        return frames.size();
    }

    /**
     * In milliseconds.
     */
    public int getDuration() {
        // For example, 300 frames at 40000 µs give 12,000,000 / 1000 = 12000 ms.
        return (int) ((long) frames.size() * frameInterval / 1000);
    }

    /**
     * The JPEG bytes of one frame, the chunk's padding included.
     */
    public byte[] getFrame(int index) throws IOException {
        long[] frame = frames.get(index);
        // An index outside 0..getFrameNum()-1 throws IndexOutOfBoundsException from the list.
        byte[] bytes = new byte[(int) frame[1]];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(frame[0]);
            file.readFully(bytes);
        }
        return bytes;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < frames.size(); i++) {
                // Each callback follows a sleep of one interval; 40000 µs gives 40 ms. timeMs is
                // the end time of the frame and progressFrame counts from 1.
                Thread.sleep(frameInterval / 1000);
                listener.onProgress(this, (int) ((long) (i + 1) * frameInterval / 1000), i + 1);
            }
            listener.onCompletion(this);
        } catch (InterruptedException e) {
            // An interrupt stops playback without calling onCompletion.
            e.printStackTrace();
        }
    }
}

package com.belveza.yeeplane.activity.fpvHT.common;

import java.util.ArrayDeque;

/**
 * Reusable buffers for JPEG frames. A buffer comes out of obtain() held once; use() holds it
 * again and free() lets go, and the last free() puts it back in the pool.
 */
public class FrameBufferPool {
    public static final int BUFFER_SIZE = 64 * 1024;

    private final ArrayDeque<FrameBuffer> pool = new ArrayDeque<>();

    public synchronized FrameBuffer obtain() {
        FrameBuffer buffer = pool.isEmpty() ? new FrameBuffer(this) : pool.pop();
        buffer.references = 1;
        return buffer;
    }

    private synchronized void recycle(FrameBuffer buffer) {
        pool.push(buffer);
    }

    public static class FrameBuffer {
        private final FrameBufferPool owner;
        private final byte[] bytes = new byte[BUFFER_SIZE];
        private int size;
        private int references;

        private FrameBuffer(FrameBufferPool owner) {
            this.owner = owner;
        }

        public synchronized void use() {
            references++;
        }

        public void free() {
            synchronized (this) {
                if (--references > 0) return;
            }
            owner.recycle(this);
        }

        public byte[] bytes() {
            return bytes;
        }

        public int size() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}

/*
 * Records Bitmap frames to a file through a native encoder on a background thread, using the same
 * IDLE, NEW, ENCODING and FINISHED flow as the AVI encoder. run starts the native recording on
 * openNewFile, then rotates and crops each fed bitmap to 640x480 and copies its pixels into one
 * shared buffer to send. It stops the recording once closeFile has been called and the queue is
 * empty. kill stops at once, and the native encoder is released when run ends.
 */
package com.belveza.yeeplane.activity.fpvHT.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.belveza.yeeplane.activity.fpvHT.cv.ImageUtil;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class Mp4Encoder extends Thread {
	static {
		System.loadLibrary("mp4encoder");
	}

	private native void nativeInitEncoder(int width, int height, int fps,  int bps);
	private native void nativeDeInitEncoder();

	private native void nativeStartRecord(String fileName);
	private native void nativeStopRecord();

	private native void nativeSendFrame(byte[] frame);

	private final static int IDLE = 0;
	private final static int NEW = 1;
	private final static int ENCODING = 2;
	private final static int FINISHED = 3;

	private Queue<Bitmap>  frames;
	private int status;

	private VideoEncoderListener listener;

	private boolean running;
	private String filename;

	private Matrix reverseMatrix;
	private boolean reversed;
	private ByteBuffer buffer;

	/**
	 * width and height size the pixel buffer at 4 bytes per pixel. copyPixelsToBuffer needs that
	 * buffer to hold every byte of the 640x480 crop.
	 */
	public Mp4Encoder(int width, int height, int fps,  int bps)
	{
		nativeInitEncoder(width, height, fps, bps);

		frames = new LinkedBlockingQueue<Bitmap>();
		status = IDLE;

		reverseMatrix = new Matrix();
		reverseMatrix.postRotate(180);

		buffer = ByteBuffer.allocate(width * height * 4);
	}

	public void setVideoEncoderListener(VideoEncoderListener listener)
	{
		this.listener = listener;
	}

	public void openNewFile()
	{
		if (status == IDLE)
		{
			synchronized (this) {
				status = NEW;
				this.notify();
			}
		}
	}

	/**
	 * Bitmaps queued here are recycled by run after use, so the caller must not reuse them.
	 * Outside ENCODING they are not queued.
	 */
	public void feed(Bitmap frame) {
		if (status == ENCODING) {
			frames.add(frame);
			synchronized (this) {
				this.notify();
			}
		}
	}


	public void setReversed(Boolean reversed) {
		this.reversed = reversed;
	}

	public void closeFile() {
		if (status == ENCODING) {
			synchronized (this) {
				status = FINISHED;
				this.notify();
			}
		}
	}

	@Override
	public void run() {
		running = true;

		while (running) {
			try {
				if (status == IDLE || status == NEW) {
					synchronized (this) {
						// Waits unless openNewFile or kill came first. Any wake without NEW reports
						// error 2, kill's notify included.
						if (status == IDLE && running)
							this.wait();
					}

					if (status == NEW) {
						filename = FileUtil.generateFilename(1);
						File file = new File(FileUtil.VIDEO_PATH+"/"+filename);
						if (file.exists()) {
							if (listener != null)
								listener.onEncodingError(0);

							resetStatus();
						} else {
							nativeStartRecord(FileUtil.VIDEO_PATH + File.separator + filename);
							status = ENCODING;
						}
					} else {
						if (listener != null)
							listener.onEncodingError(2);

						resetStatus();
					}
				}

				if (status == ENCODING || (status == FINISHED && (!frames.isEmpty()))) {
					if (frames.isEmpty()) {
						synchronized (this) {
							if (frames.isEmpty() && status == ENCODING)
								this.wait();
						}
						continue;
					}

					Bitmap frame = frames.poll();
					if (frame == null) continue;

					Bitmap resizedBitmap = null;

					if (reversed) {
						Bitmap tmpBitmap = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), reverseMatrix, true);
						resizedBitmap = ImageUtil.cropResize(tmpBitmap, 640, 480);
						tmpBitmap.recycle();
					} else {
						resizedBitmap = ImageUtil.cropResize(frame, 640, 480);
					}

					((Buffer) buffer).position(0);
					resizedBitmap.copyPixelsToBuffer(buffer);
					// array() returns the whole backing array, so every send passes width * height
					// * 4 bytes, and the same array is rewritten for the next frame.
					byte[] bytes = buffer.array();

					frame.recycle();
					resizedBitmap.recycle();

					// kill stops the native recording under the same lock, so no frame goes in
					// while or after it does.
					synchronized (this) {
						if (status != IDLE)
							nativeSendFrame(bytes);
					}
				} else if (status == FINISHED) {
					// Reached only with an empty queue, so every queued frame has been sent before
					// the recording stops.
					nativeStopRecord();
					resetStatus();

					if (listener != null)
						listener.onFinishEncoding();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Runs only after kill has ended the loop, so the native encoder is released after any
		// frame is sent or any recording is stopped.
		nativeDeInitEncoder();
	}

	private void resetStatus() {
		synchronized (this) {
			status = IDLE;
			frames.clear();
		}
	}

	/**
	 * Stops any open recording without waiting for queued frames, then clears running and wakes
	 * run so its loop can end.
	 */
	public synchronized void kill()
	{
		Log.d("Mp4Encoder","killed");
		if (status != IDLE) {
			status = IDLE;
			frames.clear();
			nativeStopRecord();
		}

		running = false;
		this.notify();
	}
}

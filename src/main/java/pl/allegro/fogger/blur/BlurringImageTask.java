package pl.allegro.fogger.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import pl.allegro.fogger.exception.FoggerException;

/**
 * Blurs a copy of a bitmap on a background thread (three box blur passes, close to a Gaussian
 * blur) and hands the result to the listener on the main thread.
 */
public class BlurringImageTask {

	public interface BlurringImageListener {
		void onBlurringFinish(Bitmap bitmap);
	}

	/**
	 * The window is 2 * RADIUS + 1 = 25 pixels wide; three passes of it come close to a Gaussian.
	 */
	private static final int RADIUS = 12;
	private static final int PASSES = 3;

	private final Handler mainHandler;
	private final BlurringImageListener listener;
	private final Bitmap bitmap;

	public BlurringImageTask(Context context, BlurringImageListener listener, Bitmap bitmap) {
		// Checked here so a bad bitmap fails in the caller, not later on the worker thread.
		if (bitmap == null || bitmap.isRecycled()) {
			throw new FoggerException("No bitmap to blur");
		}
		// The listener is always called through this handler, so always on the main thread.
		this.mainHandler = new Handler(context.getMainLooper());
		this.listener = listener;
		this.bitmap = bitmap;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap blurred = blur(bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onBlurringFinish(blurred);
					}
				});
			}
		}, "BlurringImageTask").start();
	}

	static Bitmap blur(Bitmap source) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < PASSES; i++) {
			// The horizontal pass writes into buffer and the vertical pass writes back, so each
			// round ends with the result in pixels.
			boxBlur(pixels, buffer, w, h, true);
			boxBlur(buffer, pixels, w, h, false);
		}
		// A new bitmap; the source is only read.
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/** One pass of a running-sum box blur along rows (horizontal) or columns, edges clamped. */
	private static void boxBlur(int[] in, int[] out, int w, int h, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int window = 2 * RADIUS + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int a = 0, r = 0, g = 0, b = 0;
			// Seeds the window for i = 0. Indices -12..0 all clamp to 0, so the edge pixel counts
			// 13 times out of 25.
			for (int k = -RADIUS; k <= RADIUS; k++) {
				int p = in[start + clamp(k, length) * step];
				// Alpha needs the unsigned shift, since with >> an alpha of 128 or more would come
				// out negative. Sums stay at most 25 * 255 = 6375.
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Integer division truncates. Each average is 0..255, so the shifted channels
				// never overlap.
				out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				// Slides the window one pixel: drops i - RADIUS and adds i + RADIUS + 1, both
				// clamped to the line.
				int pOut = in[start + clamp(i - RADIUS, length) * step];
				int pIn = in[start + clamp(i + RADIUS + 1, length) * step];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}

/*
 * Wraps the BlurringImageTask constructor and passes the context, listener and bitmap through
 * unchanged.
 */
package pl.allegro.fogger.blur;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurringImageTaskFactory {

	public BlurringImageTask create(Context context, BlurringImageTask.BlurringImageListener blurredListener, Bitmap bitmap) {
		return new BlurringImageTask(context, blurredListener, bitmap);
	}
}

/*
 * An LRU bitmap cache whose capacity, passed to the constructor, is counted in bytes, because each
 * entry weighs as much as its bitmap's pixel byte count.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

@SuppressLint("NewApi")
final class BitmapCache extends LruCache {
    final EraserActivity activity;

    BitmapCache(EraserActivity act, int size) {
        super(size);
        activity = act;
    }

    @Override
    @SuppressLint({"NewApi"})
    protected final int sizeOf(Object obj0, Object obj1) {
        return ((Bitmap) obj1).getByteCount();
    }

}

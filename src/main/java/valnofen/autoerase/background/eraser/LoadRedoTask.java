/*
 * Reapplies one redo step. The worker thread decodes fileName, and on the main thread the bitmap
 * is cached, painted over workingCanvas and moved from RedoMain to the front of UndoMain. A failed
 * decode changes nothing, but undo and redo are re-enabled either way.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

@SuppressLint("NewApi")

final class LoadRedoTask extends AsyncTask {

    final EraserActivity activity;
    final String fileName;

    LoadRedoTask(EraserActivity act, String fn) {
        activity = act;
        fileName = fn;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return BitmapIo.bytesToBitmap(BitmapIo.loadBytes(activity, fileName));
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (bitmap != null) {
            activity.bitmapCache.put(fileName, bitmap);
            // The canvas is cleared first because drawBitmap blends, so transparent parts of the
            // restored state would otherwise show the old strokes.
            activity.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            activity.workingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            EraserActivity.EraserImageView.invalidate();
            activity.UndoMain.add(0, fileName);
            activity.RedoMain.remove(fileName);
        }
        activity.setUndoRedoEnabled(true);
        super.onPostExecute(bitmap);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}

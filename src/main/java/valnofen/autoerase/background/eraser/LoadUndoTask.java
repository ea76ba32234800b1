/*
 * Steps back one undo state. The worker thread decodes fileName, and on the main thread the bitmap
 * replaces the workingCanvas content while the newest UndoMain entry moves to the front of
 * RedoMain. A failed decode leaves both lists alone but still re-enables undo and redo.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

@SuppressLint("NewApi")

final class LoadUndoTask extends AsyncTask {

    final EraserActivity activity;
    final String fileName;

    LoadUndoTask(EraserActivity act, String fn) {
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
            activity.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            activity.workingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            EraserActivity.EraserImageView.invalidate();
            // Entry 0 is the state being left, not fileName. remove by value takes its first
            // occurrence, which is index 0.
            String temp = (String) activity.UndoMain.get(0);
            activity.RedoMain.add(0, temp);
            activity.UndoMain.remove(temp);
        }
        activity.setUndoRedoEnabled(true);
        super.onPostExecute(bitmap);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}

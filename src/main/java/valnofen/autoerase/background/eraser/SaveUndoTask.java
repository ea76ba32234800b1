/*
 * Writes a main-image snapshot to fileName off the main thread, then deletes all RedoMain files
 * and trims UndoMain before re-enabling undo and redo.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

@SuppressLint("NewApi")

final class SaveUndoTask extends AsyncTask {

    final EraserActivity activity;
    final Bitmap bitmap;
    final String fileName;

    SaveUndoTask(EraserActivity act, Bitmap bp, String fn) {
        activity = act;
        bitmap = bp;
        fileName = fn;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        byte[] array = BitmapIo.bitmapToBytes(bitmap);
        BitmapIo.saveBytes(activity, fileName, array);
        while (activity.RedoMain.size() > 0) {
            BitmapIo.deleteFile(activity, (String) activity.RedoMain.get(0));
            activity.RedoMain.remove(0);
        }
        // Trimming removes the entry just before the last, which keeps the oldest state that
        // LoadImageTask loads as originalBitmap. The loop stops at maxUndoRedoCount or at 3
        // entries.
        while (activity.UndoMain.size() > activity.maxUndoRedoCount && activity.UndoMain.size() > 3) {
            int temp = activity.UndoMain.size() - 2;
            BitmapIo.deleteFile(activity, (String) activity.UndoMain.get(temp));
            activity.UndoMain.remove(temp);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        activity.setUndoRedoEnabled(true);
        super.onPostExecute(result);
    }
}

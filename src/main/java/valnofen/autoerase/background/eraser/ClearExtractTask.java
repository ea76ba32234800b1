/*
 * Resets the extractor state on a worker thread. It deletes the file of every extractor undo entry
 * except the last one, which is the oldest, and of every redo entry. It then releases sourceBitmap
 * and wipes extractorCanvas, and onPostExecute re-enables the activity.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

@SuppressLint({"NewApi"})

final class ClearExtractTask extends AsyncTask {

    final EraserActivity activity;

    ClearExtractTask(EraserActivity act) {
        activity = act;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Removing index 0 repeatedly drops the newest entries first and stops at size 1, so the
        // base entry survives.
        while (activity.UndoExtrect.size() > 1) {
            BitmapIo.deleteFile(activity, (String) activity.UndoExtrect.get(0));
            activity.UndoExtrect.remove(0);
        }
        while (activity.RedoExtrect.size() > 0) {
            BitmapIo.deleteFile(activity, (String) activity.RedoExtrect.get(0));
            activity.RedoExtrect.remove(0);
        }
        // sourceBitmap is recycled and nulled together, so nothing later draws from a released bitmap.
        if (EraserActivity.sourceBitmap != null) {
            EraserActivity.sourceBitmap.recycle();
            EraserActivity.sourceBitmap = null;
        }
        // CLEAR mode makes every pixel transparent, whatever the color argument is.
        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        activity.setEnabled(true);
        super.onPostExecute(result);
    }

    @Override
    @SuppressLint({"NewApi"})
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}

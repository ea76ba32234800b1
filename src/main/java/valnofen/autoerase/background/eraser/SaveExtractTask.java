/*
 * Writes an extractor snapshot to fileName on a worker thread, deletes every redo file because a
 * new edit ends the redo branch, and caps the undo history. The list entry for fileName isn't
 * added here.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

@SuppressLint({"NewApi"})

final class SaveExtractTask extends AsyncTask {

    final EraserActivity activity;
    final Bitmap bitmap;
    final String fileName;

    SaveExtractTask(EraserActivity act, Bitmap bp, String fn) {
        activity = act;
        bitmap = bp;
        fileName = fn;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        byte[] array = BitmapIo.bitmapToBytes(bitmap);
        BitmapIo.saveBytes(activity, fileName, array);
        while (activity.RedoExtrect.size() > 0) {
            BitmapIo.deleteFile(activity, (String) activity.RedoExtrect.get(0));
            activity.RedoExtrect.remove(0);
        }
        // Deleting at size - 2 removes the second-oldest entry, so the oldest base entry survives
        // and the loop never goes below 3 entries. Example: max 5 and size 7 remove indexes 5 and
        // then 4, stopping at 5.
        while (activity.UndoExtrect.size() > activity.maxUndoRedoCount && activity.UndoExtrect.size() > 3) {
            int temp = activity.UndoExtrect.size() - 2;
            BitmapIo.deleteFile(activity, (String) activity.UndoExtrect.get(temp));
            activity.UndoExtrect.remove(temp);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        activity.setEnabled(true);
        super.onPostExecute(result);
    }
}

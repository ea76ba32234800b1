/*
 * Redoes one extractor step on the worker thread. It redraws the cropped image into workingCanvas,
 * moves fileName from RedoExtrect to the front of UndoExtrect and reruns waterShed. The main
 * thread then refreshes the view and re-enables the activity.
 */
package valnofen.autoerase.background.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

final class RedoExtractTask extends AsyncTask {

    final EraserActivity activity;
    final String fileName;

    RedoExtractTask(EraserActivity act, String fn) {
        activity = act;
        fileName = fn;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        Bitmap b1 = CommanUtil.img_cut;
        // The file behind fileName is not read. Its cache key is mapped to the cropped image
        // itself.
        activity.bitmapCache.put(fileName, b1);
        activity.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.workingCanvas.drawBitmap(b1, 0.0f, 0.0f, null);
        activity.UndoExtrect.add(0, fileName);
        activity.RedoExtrect.remove(fileName);
        activity.waterShed();
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (EraserActivity.EraserImageView != null) {
            EraserActivity.EraserImageView.invalidate();
        }
        activity.setEnabled(true);
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}

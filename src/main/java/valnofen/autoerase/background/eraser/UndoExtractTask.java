package valnofen.autoerase.background.eraser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

final class UndoExtractTask extends AsyncTask {

    final EraserActivity activity;
    final String fileName;

    UndoExtractTask(EraserActivity act, String fn) {
        activity = act;
        fileName = fn;
    }

    /**
     * Redraws the cropped image on workingCanvas, moves the newest extractor entry to redo and reruns
     * waterShed. This runs on the worker thread, and the view refresh waits for onPostExecute.
     */
    @Override
    protected final Object doInBackground(Object[] objects) {
        Bitmap b1 = CommanUtil.img_cut;
        activity.bitmapCache.put(fileName, b1);
        activity.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.workingCanvas.drawBitmap(b1, 0.0f, 0.0f, null);
        String temp = (String) activity.UndoExtrect.get(0);
        activity.RedoExtrect.add(0, temp);
        activity.UndoExtrect.remove(temp);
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

/*
 * Wraps one auto-erase run as an AsyncTask: the constructor keeps the activity, doInBackground
 * passes it to EraserActivity.computeAutoErase, and that result reaches onPostExecute, which only
 * hands it on to super.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * Erases off the UI thread, then redraws the shared eraser view on the UI thread.
 */
@SuppressLint("NewApi") final class AutoEraseTask extends AsyncTask {
final EraserActivity activity;

@SuppressLint("NewApi") AutoEraseTask(EraserActivity eraserActivity) {
this.activity = eraserActivity;
}

@Override
protected final Object doInBackground(Object[] params) {
// This runs on a worker thread, so no view is touched here; the redraw waits for onPostExecute.
return EraserActivity.computeAutoErase(this.activity);
}

@Override
protected final void onPostExecute(Object value) {
 // The view is static and can be null, so redraw only when it exists.
 if (EraserActivity.EraserImageView != null) {
 EraserActivity.EraserImageView.invalidate();
 }

super.onPostExecute(value);
}

@Override
protected final void onPreExecute() {
super.onPreExecute();
}
}

/*
 * Runs the automatic erase off the UI thread behind a non-cancelable progress dialog. onPreExecute
 * shows the dialog, doInBackground stores computeAutoErase's boolean in flag, and onPostExecute on
 * the UI thread uses flag and the static autoErasedBitmap to redraw the working canvas, push an
 * undo step and set autoRerunNeeded.
 */
package valnofen.autoerase.background.eraser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;

@SuppressLint("NewApi") final class EraserLoadTask extends AsyncTask {
 ProgressDialog pd;
 Point p;
 Boolean flag;
 final EraserActivity activity;

 EraserLoadTask(EraserActivity eraserActivity) {
  this.p = new Point();
  this.flag = false;
  activity = eraserActivity;
  pd = new ProgressDialog(activity);
  pd.setMessage("Plase wait ...");
  pd.setCancelable(false);
 }

 @Override
 protected final Object doInBackground(Object[] params) {
 this.flag = EraserActivity.computeAutoErase(activity);

  return null;
 }

 @Override
 protected final void onPostExecute(Object value) {
  // When the computation reports false, nothing is drawn or recorded and only the dialog is
  // closed.
  if(this.flag) {
   Bitmap bitmap = EraserActivity.autoErasedBitmap;

   if (bitmap != null) {
    // Clearing to transparent first makes the new bitmap replace the old content instead of
    // layering over it.
    activity.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
    activity.workingCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
    EraserActivity.EraserImageView.invalidate();
    activity.setUndoRedoEnabled(true);
   }

   if (EraserActivity.EraserImageView != null) {
    EraserActivity.EraserImageView.invalidate();
    Log.w("msg", "invalidate called");
   }

   activity.pushMainUndo();
   activity.autoRerunNeeded = true;
  }

  if (pd.isShowing()) {
   pd.dismiss();
  }

  super.onPostExecute(value);
 }

 @Override
 protected final void onPreExecute() {
  pd.show();
  super.onPreExecute();
 }
}

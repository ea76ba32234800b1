package valnofen.autoerase.background.eraser;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

@SuppressLint("NewApi")
final class LoadImageTask extends AsyncTask {

    final EraserActivity activity;

    @SuppressLint("NewApi")
    LoadImageTask(EraserActivity act) {
        activity = act;
    }

    /**
     * Builds the working bitmaps on a worker thread. Undo names are inserted at index 0, so the
     * last entry is the oldest. With saved entries, the last one becomes originalBitmap and entry 0, the
     * newest state, is drawn into workingBitmap. Without them, the cropped image seeds both. Returns false
     * when no source bitmap exists or a saved file can't be read.
     */
    @SuppressLint("NewApi")
    private Boolean loadBitmaps() {
        String fileName;
        long curtime = System.currentTimeMillis();
        if (activity.UndoMain.size() > 0) {
            fileName = (String) activity.UndoMain.get(activity.UndoMain.size() - 1);
            Bitmap bitmap = BitmapIo.bytesToBitmap(BitmapIo.loadBytes(activity, fileName));
            // A missing or malformed file decodes to null, which the cache can't hold.
            // Returning false makes onPostExecute finish the activity.
            if (bitmap == null) {
                return false;
            }
            activity.bitmapCache.put(fileName, bitmap);
            EraserActivity.originalBitmap = bitmap;
            activity.bmpWidth = EraserActivity.originalBitmap.getWidth();
            activity.bmpHight = EraserActivity.originalBitmap.getHeight();
            fileName = (String) activity.UndoMain.get(0);
            bitmap = BitmapIo.bytesToBitmap(BitmapIo.loadBytes(activity, fileName));
            if (bitmap == null) {
                return false;
            }
            activity.bitmapCache.put(fileName, bitmap);
            // workingBitmap gets its own ARGB_8888 buffer of the same size, so drawing through workingCanvas never
            // touches the loaded bitmap.
            EraserActivity.workingBitmap = Bitmap.createBitmap((int) activity.bmpWidth, (int) activity.bmpHight, Bitmap.Config.ARGB_8888);
            activity.workingCanvas = new Canvas(EraserActivity.workingBitmap);
            activity.workingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        } else {
            Bitmap cropped = CommanUtil.img_cut;
            if (cropped == null) {
                return false;
            }
            EraserActivity.originalBitmap = cropped;
            activity.bmpWidth = EraserActivity.originalBitmap.getWidth();
            activity.bmpHight = EraserActivity.originalBitmap.getHeight();
            EraserActivity.workingBitmap = Bitmap.createBitmap((int) activity.bmpWidth, (int) activity.bmpHight, Bitmap.Config.ARGB_8888);
            activity.workingCanvas = new Canvas(EraserActivity.workingBitmap);
            activity.workingCanvas.drawBitmap(EraserActivity.originalBitmap, 0.0f, 0.0f, null);
            // The cropped image becomes the oldest undo entry, cached and written to its file.
            activity.UndoMain.add(0, "cropped.bitmapbytes");
            activity.bitmapCache.put("cropped.bitmapbytes", cropped);
            BitmapIo.saveBytes(activity, "cropped.bitmapbytes", BitmapIo.bitmapToBytes(cropped));
        }
        EraserActivity.maskBitmap = Bitmap.createBitmap((int) activity.bmpWidth, (int) activity.bmpHight, Bitmap.Config.ARGB_8888);
        activity.maskCanvas = new Canvas(EraserActivity.maskBitmap);
        EraserActivity.extractorBitmap = Bitmap.createBitmap((int) activity.bmpWidth, (int) activity.bmpHight, Bitmap.Config.ARGB_8888);
        activity.extractorCanvas = new Canvas(EraserActivity.extractorBitmap);
        // Extractor history reuses entry 0 when present. Otherwise the blank extractorBitmap is saved as its
        // first entry, so undo always has a base.
        if (activity.UndoExtrect.size() > 0) {
            fileName = (String) activity.UndoExtrect.get(0);
            Bitmap bitmap = BitmapIo.bytesToBitmap(BitmapIo.loadBytes(activity, fileName));
            if (bitmap == null) {
                return false;
            }
            activity.bitmapCache.put(fileName, bitmap);
            activity.extractorCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        } else {
            Bitmap blank = EraserActivity.extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
            fileName = BitmapIo.newUndoFileName();
            activity.bitmapCache.put(fileName, blank);
            activity.UndoExtrect.add(0, fileName);
            byte[] data = BitmapIo.bitmapToBytes(blank);
            BitmapIo.saveBytes(activity, fileName, data);
        }
        // Only the automatic mode keeps a copy of the marker layer in sourceBitmap before waterShed runs.
        if (activity.eraserButtonId == R.id.eraserAutoButton) {
            EraserActivity.sourceBitmap = EraserActivity.extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
            activity.waterShed();
        }
        // Undo depth is free app storage divided by image size, divided by 3, then clamped to
        // 5..200. For example, 600000 KB free and a 1000x1000 image (about 3906 KB) gives 51. The
        // max with 1 prevents division by zero.
        long imageKiloBytes = EraserActivity.originalBitmap.getByteCount() / 1024L;
        imageKiloBytes = Math.max(imageKiloBytes, 1L);
        long available = BitmapIo.getAvailableKiloBytes(activity);
        activity.maxUndoRedoCount = available / imageKiloBytes / 3;
        activity.maxUndoRedoCount = Math.max(activity.maxUndoRedoCount, 5L);
        activity.maxUndoRedoCount = Math.min(activity.maxUndoRedoCount, 200L);
        curtime = System.currentTimeMillis() - curtime;
        // Pads loading to at least 500 ms. An interrupt only ends the wait early.
        if (curtime < 500) {
            try {
                Thread.sleep(500 - curtime);
            } catch (InterruptedException e) {
            }
        }
        return EraserActivity.originalBitmap != null && EraserActivity.workingBitmap != null;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return loadBitmaps();
    }

    /**
     * On success, hands the three bitmaps to the view and fades it in over 500 ms. Buttons become
     * clickable when the fade ends. A failure or a null view finishes the activity.
     */
    @Override
    @SuppressLint("NewApi")
    protected final void onPostExecute(Object result) {
        Boolean okay = (Boolean) result;
        if (okay && EraserActivity.EraserImageView != null) {
            activity.setUndoRedoEnabled(true);
            activity.setEnabled(true);
            EraserActivity.EraserImageView.setBitmap(EraserActivity.workingBitmap);
            EraserActivity.EraserImageView.setOriginalBitmap(EraserActivity.originalBitmap);
            EraserActivity.EraserImageView.setMarkerBitmap(EraserActivity.maskBitmap);
            EraserActivity.EraserImageView.invalidate();
            activity.selectMode(activity.eraserButtonId, activity.extractorButtonId);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(EraserActivity.EraserImageView, View.ALPHA, new float[]{0.0f, 1.0f});
            fadeIn.setDuration(500);
            fadeIn.addListener(new EnableButtonsListener(this));
            fadeIn.start();
        } else {
            activity.finish();
        }
        super.onPostExecute(okay);
    }

    @Override
    @SuppressLint("NewApi")
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}

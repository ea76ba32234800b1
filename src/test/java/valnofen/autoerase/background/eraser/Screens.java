/*
 * Test helpers that reach the app's screens as a user does and feed them touches. Activities are
 * started from the intents the previous screen really sent; tasks run synchronously and posted
 * work is finished by idling the paused main looper for a set time. Image-space strokes go through
 * touchPointFor, which reads the view's own mapping, so helpers stay right when the layout
 * changes.
 */
package valnofen.autoerase.background.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Starts the app's screens as a user reaches them, and reads what they show. */
final class Screens {
    /**
     * Red and blue differ widely in R and B, so an auto-erase seeded on one never reaches the
     * other.
     */
    static final int RED = Color.rgb(200, 30, 30);
    static final int BLUE = Color.rgb(30, 30, 200);

    private Screens() {
    }

    /** Starts the crop screen the way a gallery's "Edit" does: through the manifest's intent filter. */
    static ActivityController<CropActivity> editPicture(File picture, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.fromFile(picture), mimeType);
        // Resolving through the package manager checks the manifest's intent filter; a null result
        // here means no activity accepts the type.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The class name makes the intent explicit for buildActivity.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(CropActivity.class, intent).setup();
    }

    static File writePng(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** What one view shows, drawn into a bitmap. */
    static Bitmap viewOf(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The eraser screen as crop Done starts it, on the whole picture, after its fade-in. */
    static ActivityController<EraserActivity> eraserOn(Bitmap picture, File folder) throws IOException {
        // Focus enables Done before eraserFrom taps it.
        return eraserFrom(editPicture(writePng(picture, new File(folder, "picture.png")), "image/png")
                .windowFocusChanged(true).get());
    }

    /**
     * Taps the crop screen's Done and opens the eraser screen it starts, after the fade-in. The app's
     * tasks run at once, their results on the main looper.
     */
    static ActivityController<EraserActivity> eraserFrom(CropActivity crop) {
        // Task bodies run at once on the calling thread; their onPostExecute still goes through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        crop.DoneBtn.performClick();
        ActivityController<EraserActivity> eraser =
                Robolectric.buildActivity(EraserActivity.class, shadowOf(crop).getNextStartedActivity()).setup();
        // 600 ms covers the fade-in and any loading posted at startup.
        idle(600);
        return eraser;
    }

    static void idle(long millis) {
        // Advances the paused looper's clock and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean touch(View view, int action, float x, float y) {
        // A single pointer with downTime 0 and no meta state.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** A one-finger stroke through the given view points: down at the first, up at the last. */
    static void stroke(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The up event repeats the last point, so the stroke ends where it was last moved.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        // Lets work posted by the stroke finish.
        idle(10);
    }

    /** The touch point whose cursor lands on image point (x, y), by the view's own mapping. */
    static float[] touchPointFor(EraserImageView view, double x, double y) {
        // Probes the view's mapping at (0, 0) and (1, 1) and inverts it per axis, as touch =
        // (target - origin) / step; this moves the cursor, leaving it at (1, 1).
        view.setCursorPosition(0, 0);
        double x0 = view.getCursorPointXOnImage(), y0 = view.getCursorPointYOnImage();
        view.setCursorPosition(1, 1);
        double dx = view.getCursorPointXOnImage() - x0, dy = view.getCursorPointYOnImage() - y0;
        // Example: scale 2.6 and origin -7.69 give a step of 1/2.6, so image x 50 needs touch (50
        // + 7.69) * 2.6 = 150.
        return new float[] {(float) ((x - x0) / dx), (float) ((y - y0) / dy)};
    }

    /** A stroke through image points, each given as x, y. */
    static void strokeOnImage(EraserImageView view, double... xy) {
        float[] points = new float[xy.length];
        for (int i = 0; i < xy.length; i += 2) {
            float[] p = touchPointFor(view, xy[i], xy[i + 1]);
            points[i] = p[0];
            points[i + 1] = p[1];
        }
        stroke(view, points);
    }

    /** Two fingers down or moving at (x0, y0) and (x1, y1). */
    static void twoFingers(View view, int action, float x0, float y0, float x1, float y1) {
        // The second pointer needs id 1; the first keeps the default 0.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        // Pointer count 2, precision 1 on both axes, other fields 0.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A picture whose left half is red and right half blue. */
    static Bitmap redAndBlue(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns below width / 2 are red: for width 100 that is 0..49, with blue from 50.
                picture.setPixel(x, y, x < width / 2 ? RED : BLUE);
            }
        }
        return picture;
    }
}

/*
 * Each test opens the eraser screen afresh through the crop screen on a 100x60 picture whose left
 * half is red and right half blue, so assertions can name exact image pixels. Strokes are given in
 * image coordinates and turned into touches by the view's own mapping; work posted to the main
 * looper or run as tasks is finished by idling it. The tests read the static EraserActivity fields
 * (workingBitmap, originalBitmap, EraserImageView, BrushSize, CursorOffset) together with the
 * activity's undo and redo lists and buttons.
 */
package valnofen.autoerase.background.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Bitmap picture;
    private ActivityController<EraserActivity> controller;
    private EraserActivity eraser;
    private EraserImageView view;

    @Before
    public void openEraser() throws Exception {
        picture = Screens.redAndBlue(100, 60);
        // eraserOn has already idled through the fade-in, so the screen is ready for input.
        controller = Screens.eraserOn(picture, folder.getRoot());
        eraser = controller.get();
        // The view is a static field, taken after the activity has set it.
        view = EraserActivity.EraserImageView;
    }

    private int alphaAt(int x, int y) {
        // 0 means erased and 255 untouched; the picture starts fully opaque.
        return Color.alpha(EraserActivity.workingBitmap.getPixel(x, y));
    }

    @Test
    public void loadsThePictureWithManualSelected() {
        assertTrue(EraserActivity.workingBitmap.sameAs(picture));
        // Full opacity shows the fade-in has finished.
        assertEquals(1f, view.getAlpha(), 0f);
        Bitmap shown = Screens.viewOf(view);
        // A quarter of the way across the view is in the red half, so the picture is drawn in
        // place.
        assertEquals(Screens.RED, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        assertTrue(eraser.MainMenualBtn.isSelected());
        // Manual mode opens with a brush size of 15.
        assertEquals("15", eraser.BrushSizeInt.getText().toString());
        assertTrue(eraser.EraserBtn.isClickable() && eraser.DoneBtn.isClickable());
    }

    @Test
    public void manualStrokeClearsUnderTheCursorOnly() {
        Screens.strokeOnImage(view, 20, 30, 40, 30);
        // Both the start and the middle of the path are cleared.
        assertEquals(0, alphaAt(20, 30));
        assertEquals(0, alphaAt(30, 30));
        // Pixels 20 rows off the path and 20 columns past its end stay opaque, so only the brush's
        // track is cleared.
        assertEquals(255, alphaAt(30, 10));
        assertEquals(255, alphaAt(60, 30));
        // One stroke gives two undo entries, the new state and the starting one, while the Undo
        // button shows 1, the size less one.
        assertEquals(2, eraser.UndoMain.size());
        // The button text counts the steps that can be undone.
        assertEquals("1", eraser.MainUndoBtn.getText().toString());
    }

    @Test
    public void autoTapClearsTheConnectedRegionOfOneColour() {
        eraser.MainAutoBtn.performClick();
        // Image point (25, 30) lies in the red half.
        float[] red = Screens.touchPointFor(view, 25, 30);
        Screens.touch(view, MotionEvent.ACTION_DOWN, red[0], red[1]);
        Screens.touch(view, MotionEvent.ACTION_UP, red[0], red[1]);
        // The auto-erase task runs at once, but its result is posted, hence the idle.
        Screens.idle(10);
        assertEquals(0, alphaAt(0, 0));
        // Opposite corners of the red half, (0, 0) and (49, 59), are both cleared, so the whole
        // connected red area goes.
        assertEquals(0, alphaAt(49, 59));
        // Column 50 is the first blue one and keeps its colour exactly.
        assertEquals(Screens.BLUE, EraserActivity.workingBitmap.getPixel(50, 30));
        // Whatever dialog the run showed has closed by the end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, eraser.UndoMain.size());

        // A snapshot to compare against after a second tap on the same spot.
        Bitmap erased = EraserActivity.workingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Screens.touch(view, MotionEvent.ACTION_DOWN, red[0], red[1]);
        Screens.touch(view, MotionEvent.ACTION_UP, red[0], red[1]);
        Screens.idle(10);
        // Tapping where everything is already clear adds no undo entry and changes no pixel.
        assertEquals(2, eraser.UndoMain.size());
        assertTrue(EraserActivity.workingBitmap.sameAs(erased));
    }

    @Test
    public void repairBringsBackTheOriginalPixels() {
        Screens.strokeOnImage(view, 20, 30, 40, 30);
        // Repair mode paints back from the original picture.
        eraser.MainRepairBtn.performClick();
        Screens.strokeOnImage(view, 20, 30, 40, 30);
        // The erased pixels along the same path are red again.
        assertEquals(Screens.RED, EraserActivity.workingBitmap.getPixel(30, 30));
        assertEquals(Screens.RED, EraserActivity.workingBitmap.getPixel(20, 30));
        // Start, erase and repair make three entries.
        assertEquals(3, eraser.UndoMain.size());
    }

    private void pinch(float cx, float cy, float fromHalf, float toHalf) {
        // The first finger goes down on its own, then the second joins as pointer index 1, packed
        // into the action bits by ACTION_POINTER_INDEX_SHIFT.
        Screens.touch(view, MotionEvent.ACTION_DOWN, cx - fromHalf, cy);
        Screens.twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - fromHalf, cy, cx + fromHalf, cy);
        // The first move at the starting span sets the reference; the second spreads the fingers
        // from fromHalf to toHalf, so the scale changes by toHalf / fromHalf.
        Screens.twoFingers(view, MotionEvent.ACTION_MOVE, cx - fromHalf, cy, cx + fromHalf, cy);
        Screens.twoFingers(view, MotionEvent.ACTION_MOVE, cx - toHalf, cy, cx + toHalf, cy);
    }

    private void release(float x, float y) {
        Screens.touch(view, MotionEvent.ACTION_UP, x, y);
        // 100 ms lets the snap-back after release finish.
        Screens.idle(100);
    }

    @Test
    public void zoomScalesAboutThePinchCentrePansAndSnapsBack() {
        eraser.MainZoomBtn.performClick();
        // The pinch centre is 40 px right of the view centre, so the check below proves scaling is
        // about the pinch point, not the view centre.
        float cx = view.getWidth() / 2f + 40, cy = view.getHeight() / 2f;
        view.setCursorPosition(cx, cy);
        // The image x under the pinch centre before zooming.
        double underPinch = view.getCursorPointXOnImage();
        pinch(cx, cy, 20, 40);
        // Spreading from a half-span of 20 to 40 doubles the scale.
        assertEquals(2, view.getScale(), 1e-6);
        view.setCursorPosition(cx, cy);
        // The same view point still maps to the same image x after zooming.
        assertEquals(underPinch, view.getCursorPointXOnImage(), 1e-3);
        Screens.twoFingers(view, MotionEvent.ACTION_MOVE, cx - 400, cy, cx + 400, cy);
        // An 800 px span against the starting 40 would be 20x, capped at 10.
        assertEquals(10, view.getScale(), 1e-6);
        release(cx, cy);

        pinch(cx, cy, 400, 4);
        // A span going from 800 to 8 would be 0.01x, held at 0.1 while the fingers are down.
        assertEquals(0.1, view.getScale(), 1e-6);
        release(cx, cy);
        // After release the scale settles at 0.8.
        assertEquals(0.8, view.getScale(), 1e-6);

        double offsetX = view.getOffsetX(), offsetY = view.getOffsetY();
        Screens.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        Screens.touch(view, MotionEvent.ACTION_MOVE, 40, 30);
        // A one-finger drag in zoom mode pans by the finger's movement: (10, 10) to (40, 30) adds
        // 30 and 20.
        assertEquals(offsetX + 30, view.getOffsetX(), 1e-6);
        assertEquals(offsetY + 20, view.getOffsetY(), 1e-6);
        Screens.touch(view, MotionEvent.ACTION_MOVE, 3000, 30);
        // Dragging to x 3000 pushes the picture fully out of view, so no part of it is visible.
        assertEquals(null, view.getVisibleRectOnImage());
        release(3000, 30);
        // Release brings the picture back into view.
        assertTrue(view.getVisibleRectOnImage() != null);
    }

    @Test
    public void undoAndRedoStepThroughTheStrokes() {
        // Two strokes on separate rows, at y 20 and y 40.
        Screens.strokeOnImage(view, 20, 20, 30, 20);
        Screens.strokeOnImage(view, 20, 40, 30, 40);
        eraser.MainUndoBtn.performClick();
        // One undo restores only the second stroke.
        assertEquals(0, alphaAt(25, 20));
        assertEquals(255, alphaAt(25, 40));
        // The Redo button counts redoable steps.
        assertEquals("1", eraser.MainRedoBtn.getText().toString());
        eraser.MainRedoBtn.performClick();
        assertEquals(0, alphaAt(25, 40));
        // With nothing left to redo the text is empty.
        assertEquals("", eraser.MainRedoBtn.getText().toString());

        eraser.MainUndoBtn.performClick();
        Screens.strokeOnImage(view, 70, 30, 80, 30);
        // A new stroke after an undo drops the redo list and disables Redo.
        assertEquals(0, eraser.RedoMain.size());
        assertFalse(eraser.MainRedoBtn.isEnabled());

        // Emptying the cache makes undo load its saved state from file, which runs as a task,
        // hence the idles.
        eraser.bitmapCache.evictAll();
        eraser.MainUndoBtn.performClick();
        Screens.idle(10);
        // The third stroke, at (75, 30), is undone, while the first, at (25, 20), stays.
        assertEquals(255, alphaAt(75, 30));
        assertEquals(0, alphaAt(25, 20));
        eraser.MainUndoBtn.performClick();
        Screens.idle(10);
        // A second undo returns to the picture as it was loaded.
        assertTrue(EraserActivity.workingBitmap.sameAs(picture));
        // Both undone steps can be redone.
        assertEquals("2", eraser.MainRedoBtn.getText().toString());
    }

    @Test
    public void resetBringsBackTheCroppedPictureInManual() {
        Screens.strokeOnImage(view, 20, 30, 40, 30);
        eraser.MainRepairBtn.performClick();
        // Reset returns to the cropped picture and switches Repair back to Manual.
        eraser.MainresetBtn.performClick();
        assertTrue(EraserActivity.workingBitmap.sameAs(picture));
        assertTrue(eraser.MainMenualBtn.isSelected());
        assertFalse(eraser.MainRepairBtn.isSelected());
    }

    @Test
    public void slidersSetBrushThresholdAndCursorOffset() {
        EraserActivity.BrushSize.setProgress(30);
        // The size label shows the slider's progress.
        assertEquals("30", eraser.BrushSizeInt.getText().toString());
        // The cursor radius in dip is half the slider value: 30 gives 15.
        assertEquals(15, view.getCursorRadiusDip(), 0);
        EraserActivity.BrushSize.setProgress(7);
        // Values below 10 are padded to two characters.
        assertEquals(" 7", eraser.BrushSizeInt.getText().toString());

        eraser.MainAutoBtn.performClick();
        // Switching to Auto puts 25 on the same label.
        assertEquals("25", eraser.BrushSizeInt.getText().toString());
        EraserActivity.BrushSize.setProgress(40);
        // In Auto the slider writes CursorOffsetValue, while BrushSizeVlue keeps 7 and the cursor
        // radius stays at 3.5 dip.
        assertEquals(40, eraser.CursorOffsetValue, 0);
        assertEquals(7, eraser.BrushSizeVlue, 0);
        assertEquals(3.5, view.getCursorRadiusDip(), 0);

        EraserActivity.CursorOffset.setProgress(0);
        // A progress of 0 gives an offset of 1 dip, not 0.
        assertEquals(1, view.getCursorOffsetDip(), 0);
        EraserActivity.CursorOffset.setProgress(50);
        assertEquals(50, view.getCursorOffsetDip(), 0);
    }

    private static int colourOf(Drawable drawable) {
        // Drawing the drawable into a 4x4 bitmap and reading an inner pixel works for any
        // drawable, not only colour ones.
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(shot));
        return shot.getPixel(2, 2);
    }

    @Test
    public void backgroundButtonSwapsBrightAndDark() {
        int bright = colourOf(eraser.eraserFrameLayout.getBackground());
        eraser.BgChangeBtn.performClick();
        // The dark background is grey 66.
        assertEquals(Color.rgb(66, 66, 66), colourOf(eraser.eraserFrameLayout.getBackground()));
        // On the dark background the button's top icon is white.
        assertEquals(Color.WHITE, colourOf(eraser.BgChangeBtn.getCompoundDrawables()[1]));
        eraser.BgChangeBtn.performClick();
        assertEquals(bright, colourOf(eraser.eraserFrameLayout.getBackground()));
        // The bright background, grey 238, is the starting one, and a second click returns to it.
        assertEquals(Color.rgb(238, 238, 238), bright);
        // On the bright background the icon is grey 33.
        assertEquals(Color.rgb(33, 33, 33), colourOf(eraser.BgChangeBtn.getCompoundDrawables()[1]));
    }

    @Test
    public void backKeyAndTitleButtonAskBeforeLeaving() {
        eraser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The back key asks before leaving.
        assertEquals("Stop Editing ?", shadowOf(dialog).getTitle().toString());
        // The positive button closes the dialog and keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(10);
        assertFalse(dialog.isShowing());
        assertFalse(eraser.isFinishing());

        // The title button shows the same dialog; its negative button is the one that leaves.
        eraser.EraserBtn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle(10);
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void doneOpensTheResultWhichSavesThePicture() throws Exception {
        Screens.strokeOnImage(view, 20, 30, 40, 30);
        eraser.DoneBtn.performClick();
        // Done starts ThirdActivity; the intent it started is used to build that screen.
        ThirdActivity result = Robolectric.buildActivity(ThirdActivity.class,
                shadowOf(eraser).getNextStartedActivity()).setup().get();
        ImageView shown = result.findViewById(R.id.saveImageView);
        // The result screen shows the very bitmap being edited.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(EraserActivity.workingBitmap));

        result.findViewById(R.id.save).performClick();
        // The toast after saving carries the file's path.
        String path = ShadowToast.getTextOfLatestToast();
        assertTrue(path.startsWith(result.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        // Every pixel of the saved PNG matches the working bitmap, so nothing is lost to
        // compression.
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 60; y++) {
                assertEquals(EraserActivity.workingBitmap.getPixel(x, y), saved.getPixel(x, y));
            }
        }
        // (30, 30) was erased, and its transparency survives in the file.
        assertEquals(0, Color.alpha(saved.getPixel(30, 30)));
    }

    @Test
    public void recreatedScreenKeepsPictureUndoAndBrush() {
        Screens.strokeOnImage(view, 20, 30, 40, 30);
        EraserActivity.BrushSize.setProgress(30);
        // Recreation rebuilds the screen from its saved files.
        controller.recreate();
        // 600 ms covers reloading and the fade-in.
        Screens.idle(600);
        EraserActivity again = controller.get();
        assertEquals(0, alphaAt(30, 30));
        assertEquals(255, alphaAt(30, 10));
        // The undo history comes back along with the picture.
        assertEquals("1", again.MainUndoBtn.getText().toString());
        assertEquals(30, EraserActivity.BrushSize.getProgress());
        // Brush size and its label are kept too.
        assertEquals("30", again.BrushSizeInt.getText().toString());
        again.MainUndoBtn.performClick();
        Screens.idle(10);
        // Undo still works after recreation, reading the starting state from file.
        assertTrue(EraserActivity.workingBitmap.sameAs(picture));
    }

    @Test
    public void recreatedScreenClosesWhenASavedFileIsGone() throws Exception {
        // Each pass deletes a different one of the three saved files in a fresh folder.
        for (int gone = 0; gone < 3; gone++) {
            ActivityController<EraserActivity> screen = Screens.eraserOn(picture, folder.newFolder());
            EraserActivity before = screen.get();
            Screens.strokeOnImage(EraserActivity.EraserImageView, 20, 30, 40, 30);
            // The newest undo file, the base file written for the cropped picture, and the first
            // UndoExtrect entry.
            String[] files = {(String) before.UndoMain.get(0), "cropped.bitmapbytes", (String) before.UndoExtrect.get(0)};
            assertTrue(before.deleteFile(files[gone]));
            screen.recreate();
            Screens.idle(600);
            // Losing any of them makes the recreated screen finish.
            assertTrue(screen.get().isFinishing());
        }
    }

    @Test
    public void undoListIsTrimmedKeepingNewestAndOldest() {
        // Five undo entries at most by default.
        assertEquals(5, eraser.maxUndoRedoCount);
        List<String> newest = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six short strokes, each on a new spot along row 30.
            Screens.strokeOnImage(view, 10 + 10 * i, 30, 12 + 10 * i, 30);
            newest.add((String) eraser.UndoMain.get(0));
        }
        // Six strokes plus the base would be seven entries, trimmed to five.
        assertEquals(5, eraser.UndoMain.size());
        assertEquals(newest.get(5), eraser.UndoMain.get(0));
        // The four newest stroke entries are kept in order: the sixth at index 0 down to the third
        // at index 3.
        assertEquals(newest.get(2), eraser.UndoMain.get(3));
        // The base entry is never trimmed and stays last.
        assertEquals("cropped.bitmapbytes", eraser.UndoMain.get(4));
        List<String> files = Arrays.asList(eraser.fileList());
        // Trimmed entries have their files deleted, while every kept entry still has one.
        assertFalse(files.contains(newest.get(0)) || files.contains(newest.get(1)));
        assertTrue(files.containsAll(eraser.UndoMain));

        eraser.maxUndoRedoCount = 1;
        Screens.strokeOnImage(view, 10, 50, 12, 50);
        // With a limit of 1 the list holds three entries, the base still last.
        assertEquals(3, eraser.UndoMain.size());
        assertEquals("cropped.bitmapbytes", eraser.UndoMain.get(2));
    }

    @Test
    public void repairAtTheEdgesIsClippedToThePicture() {
        // Strokes through the corner pixels, where the brush reaches past the picture.
        Screens.strokeOnImage(view, 0.5, 0.5, 0.5, 10);
        Screens.strokeOnImage(view, 99.5, 59.5, 90, 59.5);
        // Corner pixels are cleared despite the brush reaching outside.
        assertEquals(0, alphaAt(0, 0));
        assertEquals(0, alphaAt(99, 59));
        eraser.MainRepairBtn.performClick();
        Screens.strokeOnImage(view, 0.5, 0.5, 0.5, 10);
        Screens.strokeOnImage(view, 99.5, 59.5, 90, 59.5);
        // Repair at the edges restores red on the left and blue on the right without failing where
        // the brush falls outside.
        assertEquals(Screens.RED, EraserActivity.workingBitmap.getPixel(0, 0));
        assertEquals(Screens.RED, EraserActivity.workingBitmap.getPixel(0, 10));
        assertEquals(Screens.BLUE, EraserActivity.workingBitmap.getPixel(99, 59));
        assertEquals(Screens.BLUE, EraserActivity.workingBitmap.getPixel(90, 59));
    }
}

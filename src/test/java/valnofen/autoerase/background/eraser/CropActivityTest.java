/*
 * Drives CropActivity as a user reaches it: opened through an ACTION_EDIT intent resolved from the
 * manifest, then checked for what it shows, for the rectangle Done hands to the eraser screen, and
 * for the ways out. Screens supplies the intent, PNG, drawing and touch helpers; pictures live in
 * a temporary folder removed after each test.
 */
package valnofen.autoerase.background.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensOnThePictureAnEditIntentHandsIt() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File file = Screens.writePng(picture, folder.newFile("green.png"));

        ActivityController<CropActivity> controller = Screens.editPicture(file, "image/png");
        CropActivity crop = controller.get();

        Bitmap shown = Screens.viewOf(crop.ImgView);
        // The centre of the drawn view falls inside the fitted picture whatever the view size, so
        // it must show the picture's green.
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The buttons stay disabled until the window gains focus; windowFocusChanged(true) is what
        // enables them and the crop view.
        assertFalse(crop.DoneBtn.isEnabled());
        controller.windowFocusChanged(true);
        assertTrue(crop.DoneBtn.isEnabled() && crop.GoBack.isEnabled() && crop.ImgView.isEnabled());
    }

    @Test
    public void doneHandsTheDraggedRectangleToTheEraser() throws Exception {
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        // Each pixel's colour encodes its own position, with x * 3 and y * 6 at most 237 and 234,
        // so a cut taken at the wrong offset cannot match.
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 40; y++) {
                picture.setPixel(x, y, Color.rgb(x * 3, y * 6, 100));
            }
        }
        CropActivity crop = Screens.editPicture(Screens.writePng(picture, folder.newFile("p.png")), "image/png")
                .windowFocusChanged(true).get();
        CropImageView view = crop.ImgView;
        // The same fit as CropImageView.fit, so drag points can be chosen in picture pixels and
        // turned into view pixels.
        float scale = Math.min(view.getWidth() / 80f, view.getHeight() / 40f);
        float left = (view.getWidth() - 80 * scale) / 2, top = (view.getHeight() - 40 * scale) / 2;
        // Down at picture (50, 30), a move to (30, 20), up at (10, 5); the rectangle runs from the
        // down point to the last point, left 10, top 5, right 50, bottom 30, a 40x25 cut.
        Screens.stroke(view, left + 50 * scale, top + 30 * scale, left + 30 * scale, top + 20 * scale,
                left + 10 * scale, top + 5 * scale);

        // Done runs its work through the AsyncTask executor that eraserFrom makes synchronous.
        Screens.eraserFrom(crop);
        // The eraser screen receives the cut, not the whole picture.
        assertTrue(EraserActivity.originalBitmap.sameAs(Bitmap.createBitmap(picture, 10, 5, 40, 25)));
        // Erasing starts from an unchanged copy of that cut.
        assertTrue(EraserActivity.workingBitmap.sameAs(EraserActivity.originalBitmap));
    }

    @Test
    public void titleButtonAndBackKeyLeave() throws Exception {
        File file = Screens.writePng(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), folder.newFile("p.png"));
        CropActivity crop = Screens.editPicture(file, "image/png").windowFocusChanged(true).get();
        // The title button finishes the screen with no confirmation.
        crop.GoBack.performClick();
        assertTrue(crop.isFinishing());

        crop = Screens.editPicture(file, "image/png").windowFocusChanged(true).get();
        // The back key leaves the same way, also without a dialog.
        crop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(crop.isFinishing());
    }
}

/*
 * Checks EraserImageView in isolation: the static auto-erase on a small hand-built bitmap, and the
 * mapping from view points to image points on a view laid out at a known size. The Robolectric
 * density of 1 makes dip equal to pixels, so the expected numbers follow straight from the layout.
 */
package valnofen.autoerase.background.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EraserImageViewTest {

    @Test
    public void autoEraseKeepsToTheQuarterRuleOnEachChannel() {
        // The seed (2, 0) is (200, 100, 40); a quarter of each channel gives ranges 150..250,
        // 75..125 and 30..50, and each other pixel lies just inside or just outside one bound.
        int[] row0 = {Color.rgb(251, 100, 40), Color.rgb(250, 125, 50), Color.rgb(200, 100, 40),
                Color.rgb(150, 75, 30), Color.rgb(149, 100, 40)};
        int[] row1 = {Color.rgb(200, 126, 40), Color.rgb(200, 125, 50), Color.rgb(200, 100, 40),
                Color.rgb(200, 75, 29), Color.rgb(200, 74, 30)};
        Bitmap input = Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888);
        input.setPixels(row0, 0, 5, 0, 0, 5, 1);
        input.setPixels(row1, 0, 5, 0, 1, 5, 1);
        Bitmap before = input.copy(Bitmap.Config.ARGB_8888, false);

        // Seed at (2, 0), on a 5x2 area.
        Bitmap erased = EraserImageView.getAutoErasedBitmapAdvanced(input, 2, 0, 5, 2);
        // Cleared: indices 1 and 6 touch the upper bounds, 3 the lower ones, 7 equals the seed; 0
        // has R 251, 4 R 149, 5 G 126, 8 B 29 and 9 G 74, each one past a bound.
        int[] cleared = {1, 2, 3, 6, 7};
        int[] pixels = new int[10];
        erased.getPixels(pixels, 0, 5, 0, 0, 5, 2);
        for (int i = 0; i < 10; i++) {
            boolean shouldClear = Arrays.binarySearch(cleared, i) >= 0;
            assertEquals("pixel " + i, shouldClear ? Color.TRANSPARENT : (i < 5 ? row0[i] : row1[i - 5]), pixels[i]);
        }
        // The input is left untouched; the result is a new bitmap.
        assertTrue(input.sameAs(before));

        Bitmap outside = EraserImageView.getAutoErasedBitmapAdvanced(input, 5, 0, 5, 2);
        // A seed at x 5, outside the 5-wide area, still returns a separate copy, unchanged.
        assertNotSame(input, outside);
        assertTrue(outside.sameAs(before));
    }

    @Test
    public void mapsViewPointsOntoTheFittedImage() {
        EraserImageView view = new EraserImageView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        view.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));

        // 300x400 less a 20 dip margin fits the image to 260x130, centred.
        view.setCursorPosition(150, 200);
        // Scale 2.6 with the image at left 20, top 135: (150, 200) lands on image (50, 25), the
        // centre.
        assertEquals(50, view.getCursorPointXOnImage(), 1e-9);
        assertEquals(25, view.getCursorPointYOnImage(), 1e-9);
        view.setCursorPosition(20, 135);
        assertEquals(0, view.getCursorPointXOnImage(), 1e-9);
        // (20, 135) is the image's top-left corner.
        assertEquals(0, view.getCursorPointYOnImage(), 1e-9);
        // A 30-pixel cursor radius divided by the 2.6 scale.
        assertEquals(30 * 100 / 260.0, view.getCursorRadiusOnImage(), 1e-9);
        assertEquals(new Rect(0, 0, 100, 50), view.getVisibleRectOnImage());

        view.setCursorOffsetDip(40);
        // A 40-dip offset lifts the point above the image, and it is clamped to row 0.
        assertEquals(0, view.getCursorPointYOnImage(), 1e-9);

        view.setScale(2);
        view.setOffsetX(10);
        view.setCursorPosition(160, 240);
        // At scale 2, or 5.2 in all, with offsetX 10: x is 50 + (160 - 10 - 150) / 5.2 = 50, and y
        // is taken from 240 - 40 = 200, which maps to 25.
        assertEquals(50, view.getCursorPointXOnImage(), 1e-9);
        assertEquals(25, view.getCursorPointYOnImage(), 1e-9);
        // The view's edges map to x of about 19.2 and 76.9, giving 19 and 77; y covers the whole
        // height.
        assertEquals(new Rect(19, 0, 77, 50), view.getVisibleRectOnImage());
        view.setOffsetX(1000);
        // An offset of 1000 moves the image fully out of view.
        assertEquals(null, view.getVisibleRectOnImage());
    }
}

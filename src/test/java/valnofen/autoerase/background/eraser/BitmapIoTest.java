/*
 * Robolectric tests for BitmapIo's static helpers: bitmaps to and from a byte array, byte arrays
 * stored as app-private files, a Uri copied into such a file, rotation and free space. Each test
 * checks the normal path first, then how the helper answers null, short or missing input, which is
 * by returning null or false rather than throwing.
 */
package valnofen.autoerase.background.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BitmapIoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bitmapBytesRoundTripAndRejectBadInput() {
        Bitmap bitmap = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 2, Color.argb(255, 1, 2, 3));
        byte[] bytes = BitmapIo.bitmapToBytes(bitmap);
        // A 2x3 ARGB_8888 bitmap has 24 bytes of pixels at 4 each, so the array carries 8 bytes
        // beyond the pixel data.
        assertEquals(32, bytes.length);
        assertTrue(BitmapIo.bytesToBitmap(bytes).sameAs(bitmap));

        assertNull(BitmapIo.bitmapToBytes(null));
        assertNull(BitmapIo.bytesToBitmap(null));
        // Seven bytes are fewer than those 8 extra bytes alone.
        assertNull(BitmapIo.bytesToBitmap(new byte[7]));
        byte[] cut = new byte[31];
        System.arraycopy(bytes, 0, cut, 0, 31);
        // A buffer one byte short is refused outright, so a truncated array is never decoded in
        // part.
        assertNull(BitmapIo.bytesToBitmap(cut));
    }

    @Test
    public void savesLoadsAndDeletesAppFiles() {
        byte[] data = {1, 2, 3};
        // Files are named within the app's storage, not given as paths.
        assertTrue(BitmapIo.saveBytes(context, "a.bitmapbytes", data));
        assertArrayEquals(data, BitmapIo.loadBytes(context, "a.bitmapbytes"));
        assertTrue(BitmapIo.deleteFile(context, "a.bitmapbytes"));
        assertNull(BitmapIo.loadBytes(context, "a.bitmapbytes"));
        // A second delete of the same name reports false.
        assertFalse(BitmapIo.deleteFile(context, "a.bitmapbytes"));
        assertFalse(BitmapIo.saveBytes(context, "a.bitmapbytes", null));
        // A null context gives null instead of an exception.
        assertNull(BitmapIo.loadBytes(null, "a.bitmapbytes"));
    }

    @Test
    public void copiesAUriIntoAnAppFile() throws Exception {
        File source = folder.newFile("source.jpg");
        byte[] data = new byte[10000];
        // 10000 bytes with a non-zero last byte let the byte comparison catch a copy that loses
        // its end.
        data[9999] = 7;
        FileOutputStream out = new FileOutputStream(source);
        out.write(data);
        out.close();
        String path = BitmapIo.copyUriToFile(context, Uri.fromFile(source), "copy.jpg");
        // The copy lands in the app's files directory, and its absolute path is what the helper
        // returns.
        assertEquals(context.getFileStreamPath("copy.jpg").getAbsolutePath(), path);
        assertTrue(BitmapIo.fileExists(path));
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
        assertFalse(BitmapIo.fileExists(null));
        // A null path and a path to no file both report false.
        assertFalse(BitmapIo.fileExists(path + ".missing"));
    }

    @Test
    public void rotatesAndMeasuresFreeSpace() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        Bitmap turned = BitmapIo.rotateBitmap(bitmap, 90);
        assertEquals(2, turned.getWidth());
        assertEquals(3, turned.getHeight());
        // A 90-degree turn moves pixel (x, y) to (height - 1 - y, x); with height 2, red (0, 0)
        // lands at (1, 0), which shows the turn is clockwise.
        assertEquals(Color.RED, turned.getPixel(1, 0));
        assertNull(BitmapIo.rotateBitmap(null, 90));

        ShadowStatFs.registerStats(context.getFilesDir(), 2000000, 1000000, 1000000);
        // 1000000 available blocks of 4096 bytes are 4000000 kilobytes, so the helper counts the
        // available blocks, not the 2000000 in total.
        assertEquals(4000000, BitmapIo.getAvailableKiloBytes(context));
    }
}

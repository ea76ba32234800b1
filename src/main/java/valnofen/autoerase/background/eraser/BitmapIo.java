/*
 * Moves bitmaps between memory and app-private files in a raw format. bitmapToBytes writes an
 * 8-byte header of big-endian width and height, then each ARGB pixel as four big-endian bytes, and
 * bytesToBitmap reverses it. saveBytes, loadBytes and deleteFile resolve names in the app's files
 * directory and report failure as false or null instead of throwing. getAvailableKiloBytes
 * measures free space there, and newUndoFileName names history files.
 */
package valnofen.autoerase.background.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapIo {
    /**
     * Returns free kilobytes on the volume holding the files directory, or Long.MAX_VALUE if that
     * directory can't be resolved. Example: 1000 available blocks of 4096 bytes give 4096000 /
     * 1024 = 4000.
     */
    public static long getAvailableKiloBytes(Context ctx) {
        long result = Long.MAX_VALUE;
        String path;
        try {
            path = ctx.getFilesDir().getAbsolutePath();
        } catch (Exception e) {
            return result;
        }
        StatFs stats = new StatFs(path);
        // Both factors are widened to long before multiplying, because block count times block
        // size can exceed the int range on large volumes.
        result = (((long) stats.getAvailableBlocks()) * ((long) stats.getBlockSize())) / 1024;
        return result;
    }

    /**
     * Rotates by angle degrees, and createBitmap sizes the result to the rotated bounds, so a 90
     * degree turn of a 4x2 bitmap yields a 2x4 one. A null input returns null.
     */
    public static Bitmap rotateBitmap(Bitmap src, int angle) {
        if (src == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.setRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    public static Bitmap bytesToBitmap(byte[] b) {
        if (b == null || b.length < 8) {
            return null;
        }
        int nNewWidth = (((b[3] & 255) | ((b[2] << 8) & 0xFF00)) | ((b[1] << 16) & 0xFF0000)) | ((b[0] << 24) & 0xFF000000);
        int nNewHeight = (((b[7] & 255) | ((b[6] << 8) & 0xFF00)) | ((b[5] << 16) & 0xFF0000)) | ((b[4] << 24) & 0xFF000000);
        int len = nNewWidth * nNewHeight;
        // The length must be exactly 8 header bytes plus 4 per pixel. For a 2x3 image that is (6 +
        // 2) * 4 = 32, so a truncated or padded file yields null.
        if (b.length != (len + 2) * 4) {
            return null;
        }
        int[] pixels = new int[len];
        int pixelIndex = 0;
        int nByteTrack = 8;
        while (pixelIndex < len) {
            pixels[pixelIndex] = (((b[nByteTrack + 3] & 255) | ((b[nByteTrack + 2] << 8) & 0xFF00)) | ((b[nByteTrack + 1] << 16) & 0xFF0000)) | ((b[nByteTrack] << 24) & 0xFF000000);
            pixelIndex++;
            nByteTrack += 4;
        }
        Bitmap bp = Bitmap.createBitmap(nNewWidth, nNewHeight, Bitmap.Config.ARGB_8888);
        bp.setPixels(pixels, 0, nNewWidth, 0, 0, nNewWidth, nNewHeight);
        return bp;
    }

    /**
     * Names come from the current time in milliseconds, so calls made in different milliseconds
     * get distinct history files.
     */
    static final String newUndoFileName() {
        return "UndoRedo-" + System.currentTimeMillis() + ".bitmapbytes";
    }

    /**
     * Copies the content behind u into a private app file and returns its absolute path. A write
     * failure returns null. Both streams are closed either way.
     */
    public static String copyUriToFile(Context c, Uri u, String fileName) throws IOException {
        try (InputStream in = c.getContentResolver().openInputStream(u);
             FileOutputStream out = c.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[4096];
            int read = in.read(buffer);
            // read returns -1 at end of stream. Each pass writes only the bytes just read, so a
            // short final chunk carries no leftover buffer data.
            while (-1 != read) {
                try {
                    out.write(buffer, 0, read);
                } catch (Exception e) {
                    return null;
                }
                read = in.read(buffer);
            }
            out.flush();
        }
        return c.getFileStreamPath(fileName).getAbsolutePath();
    }

    /**
     * Overwrites fileName in app-private storage (MODE_PRIVATE). Returns false on a null argument or any
     * write error.
     */
    public static boolean saveBytes(Context context, String fileName, byte[] bytes) {
        boolean ret = false;
        if (!(context == null || fileName == null || bytes == null)) {
            try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fos.write(bytes);
                fos.flush();
                ret = true;
            } catch (Exception e2) {
                return false;
            }
        }
        return ret;
    }

    /**
     * Treats fileName as a filesystem path, not as a name in the app's files directory like the
     * other helpers.
     */
    public static boolean fileExists(String fileName) {
        if (fileName == null) {
            return false;
        }
        return new File(fileName).exists();
    }

    /**
     * Reads the file into one array sized from available(). Returns null for a null argument or
     * any open or read error.
     */
    public static byte[] loadBytes(Context context, String fileName) {
        byte[] data = null;
        if (!(context == null || fileName == null)) {
            try (FileInputStream fis = context.openFileInput(fileName)) {
                data = new byte[fis.available()];
                fis.read(data);
            } catch (Exception e2) {
                return null;
            }
        }
        return data;
    }

    public static byte[] bitmapToBytes(Bitmap bp) {
        if (bp == null) {
            return null;
        }
        int nWidth = bp.getWidth();
        int nHeight = bp.getHeight();
        int nLength = nWidth * nHeight;
        int[] pixels = new int[nLength];
        // The array holds the 8-byte header plus 4 bytes per pixel, the exact length bytesToBitmap
        // checks for.
        byte[] b = new byte[((nLength + 2) * 4)];
        bp.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
        b[0] = (byte) ((nWidth >> 24) & 255);
        b[1] = (byte) ((nWidth >> 16) & 255);
        b[2] = (byte) ((nWidth >> 8) & 255);
        b[3] = (byte) (nWidth & 255);
        b[4] = (byte) ((nHeight >> 24) & 255);
        b[5] = (byte) ((nHeight >> 16) & 255);
        b[6] = (byte) ((nHeight >> 8) & 255);
        b[7] = (byte) (nHeight & 255);
        int nByteTrack = 8;
        for (int i = 0; i < nLength; i++) {
            // Each pixel is split high byte first, so 0xFF102030 becomes FF 10 20 30, with alpha
            // leading.
            b[nByteTrack] = (byte) ((pixels[i] >> 24) & 255);
            b[nByteTrack + 1] = (byte) ((pixels[i] >> 16) & 255);
            b[nByteTrack + 2] = (byte) ((pixels[i] >> 8) & 255);
            b[nByteTrack + 3] = (byte) (pixels[i] & 255);
            nByteTrack += 4;
        }
        return b;
    }

    /**
     * Returns true only when Context.deleteFile removed the file. Null arguments and exceptions
     * give false.
     */
    public static boolean deleteFile(Context context, String fileName) {
        boolean ret = false;
        if (!(context == null || fileName == null)) {
            try {
                ret = context.deleteFile(fileName);
            } catch (Exception e2) {
            }
        }
        return ret;
    }
}

/*
 * Robolectric swaps this in for MediaStore.Images.Media.getBitmap, decoding whatever bytes the
 * ContentResolver serves for the Uri.
 */
package valnofen.autoerase.background.eraser;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/** Makes the host read the picture behind the Uri, as Android does, instead of a blank bitmap. */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        InputStream input = cr.openInputStream(url);
        // Returns null rather than throwing when the bytes are not a decodable image, and that
        // null goes straight back to the caller.
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        input.close();
        return bitmap;
    }
}

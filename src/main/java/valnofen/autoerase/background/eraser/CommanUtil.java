/*
 * Static bitmap slots shared between screens; the crop screen stores its result in img_cut.
 */
package valnofen.autoerase.background.eraser;

import android.graphics.Bitmap;

public class CommanUtil {

	public static Bitmap img_cut = null;
	
	public static Bitmap bitErase = null;
}

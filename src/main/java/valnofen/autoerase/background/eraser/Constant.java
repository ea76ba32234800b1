/*
 * Static holders for an image bitmap, which starts as null, and the app's display name.
 */
package valnofen.autoerase.background.eraser;

import android.graphics.Bitmap;

public class Constant {
	public static Bitmap imageBitmap = null;
	public static String app_name = "Background Eraser";

}

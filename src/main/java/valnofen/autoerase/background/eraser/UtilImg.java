/*
 * Holds one static bitmap that any code in the process may read or replace.
 */
package valnofen.autoerase.background.eraser;

import android.graphics.Bitmap;

public class UtilImg {
	public static Bitmap bitPick;
}

/*
 * Shows a bitmap fitted into the view with a margin, lets the user pan it with one finger and
 * pinch-zoom it with two, and draws an optional original underlay, a marker overlay and a brush or
 * crosshair cursor on top. Two static helpers erase a connected region of similar color by
 * scanline flood fill. fitImage derives fittedWidth and fittedHeight from the bitmap and view
 * sizes, and onDraw, toImageX and toImageY all place the image from those plus scale and offset.
 * handleTouch changes offset and scale and, on release, animates them back into bounds. setBitmap
 * must precede setMarkerBitmap and setOriginalBitmap, which reject overlays of a different size.
 */
package valnofen.autoerase.background.eraser;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("NewApi")
public class EraserImageView extends View {
	public EraserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor (Color.TRANSPARENT);
		setFocusable(true);

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// scaledDensity is the pixels-per-dip factor used for the margin, cursor sizes, the cursor
		// offset and stroke widths; it also includes the user's font scale.
		density = getResources ().getDisplayMetrics ().scaledDensity;
	
		imageRect = new Rect ();
		bitmapPaint = new Paint ();
		bitmapPaint.setAntiAlias (true);
		// filterBitmap is already true here because field initializers run before the constructor
		// body.
		bitmapPaint.setFilterBitmap (filterBitmap);

		outlinePaint = new Paint ();
		outlinePaint.setAntiAlias (true);
		outlinePaint.setColor (Color.argb (150, 255, 255, 255));
		cursorPaint = new Paint ();
		cursorPaint.setAntiAlias (true);
	}
	
	private Bitmap bitmap;
	private Bitmap originalBitmap;
	private Bitmap markerBitmap;
	/**
	 * Copies bmp into a new ARGB_8888 bitmap of width by height, drawn at the top left, so a
	 * larger source is cropped and a smaller one leaves transparent borders. It then erases to
	 * transparent every pixel connected to the seed (x, y) whose red, green and blue each lie
	 * within 25% of the seed's. A seed outside the copy, or one equal to Color.TRANSPARENT or
	 * outside its own band, returns the unchanged copy.
	 */
	public static Bitmap getAutoErasedBitmapAdvanced(Bitmap bmp, int x, int y, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(bmp, 0, 0, null);
		int _oldColor;

		short highr;
		short lowr;
		short highg;
		short lowg;
		short highb;
		short lowb;
		try {

			if (x < bitmap.getWidth() && x >= 0 && y < bitmap.getHeight() && y >= 0)
			{
				_oldColor = bitmap.getPixel(x,y);
				short r = (short) ((_oldColor >> 16) & 0xFF);
				short g = (short) ((_oldColor >> 8) & 0xFF);
				short b = (short) ((_oldColor >> 0) & 0xFF);

				// The short cast truncates: a seed red of 200 gives 150..250, and a red of 0 gives
				// 0..0, so only an exact zero matches in that channel. A high above 255 needs no
				// clamp because channels never exceed 255.
				lowr = (short) (r*(0.75));
				highr = (short) (r*(1.25));
				lowg = (short) (g*(0.75));
				highg = (short) (g*(1.25));
				lowb = (short) (b*(0.75));
				highb = (short) (b*(1.25));

			}else
			{
				return bitmap;
			}

			int _bmpWidth = bitmap.getWidth();
			int _bmpHeight = bitmap.getHeight();
			final Queue<Point> queue = new LinkedList<Point>();
			int wx, ex;
			// inRange ignores alpha, so the only extra barrier is a pixel exactly equal to
			// Color.TRANSPARENT; cleared pixels take that value, which keeps the fill from
			// revisiting them.
			if(inRange(bitmap.getPixel(x, y),lowr,highr,lowg,highg,lowb,highb) && bitmap.getPixel(x, y)!= Color.TRANSPARENT){
				queue.add(new Point(x, y));
				while (!queue.isEmpty()) {
					Point n = queue.poll();

					// A point can be queued more than once before its row is cleared, so it is
					// tested again here and skipped once erased.
					if (inRange(bitmap.getPixel(n.x, n.y),lowr,highr,lowg,highg,lowb,highb) && bitmap.getPixel(n.x, n.y)!= Color.TRANSPARENT) {
						wx = n.x; // 現在位置からx座標が小さくなる方向へ向かって境界を探す
						ex = n.x + 1; // 現在位置からx座標が大きくなる方向へ向かって境界を探す
						// The span to clear runs from wx+1 to ex-1: for a matching run in columns
						// 3 to 7 seeded at 5, wx stops at 2 and ex at 8.
						while ((wx >= 0) && inRange(bitmap.getPixel(wx, n.y),lowr,highr,lowg,highg,lowb,highb)  && bitmap.getPixel(wx, n.y)!= Color.TRANSPARENT && bitmap.getPixel(wx, n.y)!= Color.TRANSPARENT) {
							wx--;
						}
						while (ex <= (_bmpWidth - 1) && inRange(bitmap.getPixel(ex, n.y),lowr,highr,lowg,highg,lowb,highb)  && bitmap.getPixel(ex, n.y)!= Color.TRANSPARENT && bitmap.getPixel(ex, n.y)!= Color.TRANSPARENT) {
							ex++;
						}

						// Each cleared pixel queues the matching pixels directly above and below
						// it, so the fill spreads through 4-connected neighbors row by row.
						for (int ix = wx + 1; ix < ex; ix++) {
							bitmap.setPixel(ix, n.y, Color.TRANSPARENT);
							if ((n.y - 1) >= 0
									&& inRange(bitmap.getPixel(ix, n.y - 1),lowr,highr,lowg,highg,lowb,highb) && bitmap.getPixel(ix, n.y - 1)!= Color.TRANSPARENT && bitmap.getPixel(ix, n.y - 1) != Color.TRANSPARENT) {
								queue.add(new Point(ix, n.y - 1));
							}
							if ((n.y + 1) < _bmpHeight && inRange(bitmap.getPixel(ix, n.y + 1),lowr,highr,lowg,highg,lowb,highb) && bitmap.getPixel(ix, n.y + 1)!= Color.TRANSPARENT && bitmap.getPixel(ix, n.y + 1) !=  Color.TRANSPARENT) {
								queue.add(new Point(ix, n.y + 1));
							}
						}
					}
				}
				if (queue !=null)
					queue.clear();
			}
			if (queue !=null)
				queue.clear();
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}
	
	
	/**
	 * Same copy and scanline fill as getAutoErasedBitmapAdvanced, but a pixel matches when its
	 * whole packed ARGB int, compared as a signed int, lies between lowest and highest.
	 */
	public static Bitmap getAutoErasedBitmap(Bitmap bmp, int x, int y, int width, int height) {

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(bmp, 0, 0, null);
		int _oldColor;
		int highest;
		int lowest;
		try {
			if (x < bitmap.getWidth() && x >= 0 && y < bitmap.getHeight() && y >= 0)
			{
				_oldColor = bitmap.getPixel(x,y);
				int _bmpWidth = bitmap.getWidth();
				int _bmpHeight = bitmap.getHeight();
				// lowest is the seed's packed value times 1.2, and highest is that value times the
				// progress of EraserActivity.BrushSize.
				lowest = (int)(_oldColor*(1.2f));
				highest = (int)((float)_oldColor*(EraserActivity.BrushSize.getProgress()));
				final Queue<Point> queue = new LinkedList<Point>();
				int wx, ex;
				if(bitmap.getPixel(x, y)!= Color.TRANSPARENT && bitmap.getPixel(x, y)>=lowest && bitmap.getPixel(x, y)<=highest){
					queue.add(new Point(x, y));
					while (!queue.isEmpty()) {
						Point n = queue.poll();
	
						if (bitmap.getPixel(n.x, n.y)!= Color.TRANSPARENT && bitmap.getPixel(n.x, n.y)>=lowest && bitmap.getPixel(n.x, n.y)<=highest) {
							wx = n.x; // 現在位置からx座標が小さくなる方向へ向かって境界を探す
							ex = n.x + 1; // 現在位置からx座標が大きくなる方向へ向かって境界を探す
							while ((wx >= 0) && bitmap.getPixel(wx, n.y)!= Color.TRANSPARENT && bitmap.getPixel(wx, n.y)>=lowest && bitmap.getPixel(wx, n.y)<=highest) {
								wx--;
							}
							while (ex <= (_bmpWidth - 1) && bitmap.getPixel(ex, n.y)!= Color.TRANSPARENT && bitmap.getPixel(ex, n.y)>=lowest && bitmap.getPixel(ex, n.y)<=highest) {
								ex++;
							}
		
							for (int ix = wx + 1; ix < ex; ix++) {
								bitmap.setPixel(ix, n.y, Color.TRANSPARENT);
								if ((n.y - 1) >= 0
										&& bitmap.getPixel(ix, n.y - 1)!= Color.TRANSPARENT && bitmap.getPixel(ix, n.y - 1)>=lowest && bitmap.getPixel(ix, n.y - 1) <= highest) {
									queue.add(new Point(ix, n.y - 1));
								}
								if ((n.y + 1) < _bmpHeight && bitmap.getPixel(ix, n.y + 1)!= Color.TRANSPARENT && bitmap.getPixel(ix, n.y + 1)>=lowest && bitmap.getPixel(ix, n.y + 1) <= highest) {
									queue.add(new Point(ix, n.y + 1));
								}
							}
						}
					}
					if (queue !=null)
						queue.clear();
					return bitmap;
				}
			}
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}
	
	private static double DEFAULT_MARGIN_DIP = 20;
	/**
	 * Margin in dip left free on every side when fitting; setDefaultMarginDip changes it and
	 * refits.
	 */
	private double marginDip = DEFAULT_MARGIN_DIP;
	private double density = 0.0;
	private double viewWidth = 0.0;
	private double viewHeight = 0.0;
	private double availableWidth;
	private double availableHeight;
	/**
	 * imageWidth and imageHeight are the bitmap size in pixels; fittedWidth and fittedHeight are
	 * its on-screen size at scale 1.
	 */
	private double imageWidth;
	private double imageHeight;
	private double fittedWidth;
	private double fittedHeight;
	/**
	 * Zoom applied on top of the fitted size; offsetX and offsetY move the image center away from
	 * the view center, in view pixels.
	 */
	private double scale = 1;
	private double offsetX = 0;
	private double offsetY = 0;
	/**
	 * Touch point in view pixels; the cursor is drawn cursorOffsetDip above it.
	 */
	private double cursorX;
	private double cursorY;
	private double cursorOffsetDip = 0.0;
	private double cursorRadiusDip = 30.0;

	/**
	 * True when red, green and blue each fall inside their inclusive band; alpha is not examined.
	 */
	private static boolean inRange(int color,short lowr,short highr,short lowg,short highg,short lowb,short highb){
		final short r = (short) ((color >> 16) & 0xFF);
		final short g = (short) ((color >> 8) & 0xFF);
		final short b = (short) ((color >> 0) & 0xFF);

		return !(r < lowr || r > highr) && !(g < lowg || g > highg)&& !(b < lowb || b > highb);

	}
	

	private Boolean showOriginal = false;
	public Bitmap getBitmap () {
		return bitmap;
	}
	
	public double getCursorOffsetDip () {
		return cursorOffsetDip;
	}
	
	public double getCursorPointXOnImage () {
		return toImageX (cursorX);
	}
	
	public double getCursorRadiusDip () {
		return cursorRadiusDip;
	}
	
	public double getCursorRadiusOnImage () {
		// Converts the on-screen radius to bitmap pixels: at density 2, a 30 dip radius is 60 view
		// pixels, and with imageWidth 1600 and fittedWidth * scale 800 the result is 120.
		return cursorRadiusDip * density * (imageWidth/(fittedWidth * scale));
	}
	
	public double getCursorPointYOnImage () {
		// Uses the drawn cursor center, cursorOffsetDip above the touch point; X needs no shift
		// because the offset is vertical only.
		return toImageY (cursorY - cursorOffsetDip * density);
	}
	
	public double getOffsetX () {
		return offsetX;
	}
	
	public double getOffsetY () {
		return offsetY;
	}
	
	public double getScale () {
		return scale;
	}
	
	/**
	 * Returns the on-screen part of the bitmap in bitmap pixels, clamped to its bounds, or null
	 * with no bitmap or when the image is fully off screen. Flooring the left and top and ceiling
	 * the right and bottom keeps partly visible edge pixels.
	 */
	public Rect getVisibleRectOnImage () {
		if (bitmap == null) return null;
		final double left = toImageX (0);
		final double right = toImageX (getWidth ());
		final double top = toImageY (0);
		final double bottom = toImageY (getHeight ());
		if (!(left < bitmap.getWidth ()
				&& right > 0
				&& top < bitmap.getHeight ()
				&& bottom > 0)) {
			// 見えない
			return null;
		}
		return new Rect (
				(int) Math.max (0, Math.floor (toImageX (0))),
				(int) Math.max (0, Math.floor (toImageY (0))),
				(int) Math.min (bitmap.getWidth (), Math.ceil (toImageX (getWidth ()))),
				(int) Math.min (bitmap.getHeight (), Math.ceil (toImageY (getHeight ())))
				);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) return;
		// The rectangle is centered on the view center plus the pan offset and sized by the fitted
		// size times scale; toImageX and toImageY invert this mapping.
		imageRect.set (
				(int) (viewWidth / 2 + offsetX - fittedWidth * scale / 2),
				(int) (viewHeight / 2 + offsetY - fittedHeight * scale / 2),
				(int) (viewWidth / 2 + offsetX + fittedWidth * scale / 2),
				(int) (viewHeight / 2 + offsetY +  fittedHeight * scale / 2)
				);
		// Drawing order sets the layering: the faint original (alpha 100) underneath, the edited
		// bitmap, the half-transparent marker (alpha 127), then the cursor.
		if (showOriginal && originalBitmap != null) {
			canvas.drawBitmap (originalBitmap, null, imageRect, originalPaint);
		}
		canvas.drawBitmap (bitmap, null, imageRect, bitmapPaint);
		
		if (showMarker && markerBitmap != null) {
			canvas.drawBitmap (markerBitmap, null, imageRect, markerPaint);
		}
		
		if (showCursor) {
			// Mode 1 draws a thick ring with horizontal and vertical bars inset 3 dip from it;
			// other cursor modes draw a thin ring with a white outline 1 dip outside it.
			if (mode == 1) {
				// crosshair cursor
				cursorPaint.setStyle (Paint.Style.STROKE);
				cursorPaint.setStrokeWidth ((float) (6 * density));
				float centerX = (float) cursorX;
				float centerY = (float) (cursorY - cursorOffsetDip * density);
				float radius = (float) (crosshairRadiusDip * density);
				float aliment = (float) (3.0 * density);
				float widthx  = (float) (1.0 * density);
				canvas.drawCircle (centerX, centerY, radius, cursorPaint);
				cursorPaint.setStyle (Paint.Style.FILL);
				canvas.drawRect (
						(float) (centerX - radius + aliment),
						(float) (centerY - widthx / 2),
						(float) (centerX + radius - aliment),
						(float) (centerY + widthx / 2),
						cursorPaint);
				canvas.drawRect (
						(float) (centerX - widthx / 2),
						(float) (centerY - radius + aliment),
						(float) (centerX + widthx / 2),
						(float) (centerY + radius - aliment),
						cursorPaint);
			} else {
				outlinePaint.setStyle (Paint.Style.STROKE);
				outlinePaint.setStrokeWidth ((float) (1 * density));
				canvas.drawCircle ((float) cursorX, (float) (cursorY - cursorOffsetDip * density), (float) ((cursorRadiusDip + 1) * density), outlinePaint);
				cursorPaint.setStyle (Paint.Style.STROKE);
				cursorPaint.setStrokeWidth ((float) (1 * density));
				canvas.drawCircle ((float) cursorX, (float) (cursorY - cursorOffsetDip * density), (float) (cursorRadiusDip * density), cursorPaint);
			}

			if (cursorOffsetDip > 0) {
				// touch point marker when the cursor is drawn away from the finger
				outlinePaint.setStyle (Paint.Style.STROKE);
				outlinePaint.setStrokeWidth ((float) (1 * density));
				canvas.drawCircle ((float) (cursorX), (float) (cursorY), (float) (6 * density), outlinePaint);
				cursorPaint.setStyle (Paint.Style.FILL_AND_STROKE);
				cursorPaint.setStrokeWidth ((float) (1 * density));
				canvas.drawCircle ((float) (cursorX), (float) (cursorY), (float) (centerDotRadiusDip * density), cursorPaint);
			}
		}
	}
	
	private static final String KEY_OF_SAVED_INSTANCE_STATE = "KEY_OF_SAVED_INSTANCE_STATE";
	private static final String KEY_OF_SAVED_SCALE = "KEY_OF_SAVED_SCALE";
	private static final String KEY_OF_SAVED_OFFSET_X = "KEY_OF_SAVED_OFFSET_X";
	private static final String KEY_OF_SAVED_OFFSET_Y = "KEY_OF_SAVED_OFFSET_Y";

	@Override
	protected void onRestoreInstanceState (Parcelable state) {
		// Anything other than a Bundle goes to the superclass untouched. The restored scale and
		// offsets take effect at the next draw, since no invalidate is issued here.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			setScale (bundle.getDouble (KEY_OF_SAVED_SCALE));
			setOffsetX (bundle.getDouble (KEY_OF_SAVED_OFFSET_X));
			setOffsetY (bundle.getDouble (KEY_OF_SAVED_OFFSET_Y));
			state = bundle.getParcelable (KEY_OF_SAVED_INSTANCE_STATE);
		}
		super.onRestoreInstanceState (state);
	}
	
	@Override
	protected Parcelable onSaveInstanceState () {
		Bundle state = new Bundle ();
		state.putDouble (KEY_OF_SAVED_SCALE, getScale ());
		state.putDouble (KEY_OF_SAVED_OFFSET_X, getOffsetX ());
		state.putDouble (KEY_OF_SAVED_OFFSET_Y, getOffsetY ());
		// The superclass state is nested under its own key so View's state survives alongside
		// scale and offsets.
		state.putParcelable (KEY_OF_SAVED_INSTANCE_STATE, super.onSaveInstanceState ());
		return state;
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		// The touch point is placed cursorOffsetDip below center so the drawn cursor lands at the
		// view center; the image is then refitted to the new size.
		cursorX = viewWidth / 2;
		cursorY = viewHeight / 2 + cursorOffsetDip * density;
		fitImage();
		invalidate ();
		super.onSizeChanged (w, h, oldw, oldh);
	}
	
	private double toImageX (double x) {
		if (bitmap == null) return 0;
		// With viewWidth 1000, offsetX 0, fittedWidth 800, scale 1 and imageWidth 1600, the left
		// edge is at 100, so view x 300 maps to (300 - 100) * 1600 / 800 = 400.
		return (x - (viewWidth / 2 + offsetX - fittedWidth * scale / 2)) * imageWidth / (fittedWidth * scale);
	}
	
	private double toImageY (double y) {
		if (bitmap == null) return 0;
		return (y - (viewHeight / 2 + offsetY - fittedHeight * scale / 2)) * imageHeight / (fittedHeight * scale);
	}
	
	/**
	 * Finds the largest size with the bitmap's aspect ratio inside the view minus the margins. It
	 * does nothing until a bitmap and a positive view size both exist, which is why setBitmap and
	 * onSizeChanged both call it.
	 */
	private void fitImage() {
		if (bitmap == null) return;
		if (viewWidth <= 0 || viewHeight <= 0) return;
		imageWidth = bitmap.getWidth ();
		imageHeight = bitmap.getHeight ();
		availableWidth = viewWidth - marginDip * density * 2;
		availableHeight = viewHeight - marginDip * density * 2;
		// For a 1000 by 800 view at density 2 with a 20 dip margin, the area is 920 by 720 (ratio
		// 1.28); a 1600 by 1200 bitmap (ratio 1.33) takes the else branch, giving 920 by 690.
		if (imageWidth / imageHeight <= availableWidth / availableHeight) {
			// ImageViewのほうが横長
			fittedWidth = availableHeight * imageWidth / imageHeight;
			fittedHeight = availableHeight;
		} else {
			fittedWidth = availableWidth;
			fittedHeight = availableWidth * imageHeight / imageWidth;
		}
	}
	
	final double crosshairRadiusDip = 35;
	final double centerDotRadiusDip = 5;

	private boolean filterBitmap = true;
	

	/**
	 * Refits only for the first bitmap or a size change; scale and offsets are kept either way,
	 * and no redraw is requested here.
	 */
	public void setBitmap (Bitmap newBitmap) {
		boolean changeScale = true;
		if (bitmap != null) {
			if (bitmap.getWidth () == newBitmap.getWidth () && bitmap.getHeight () == newBitmap.getHeight ()) {
				changeScale = false;
			}
		}
		if (changeScale) {
			bitmap = newBitmap;
			fitImage ();
		} else {
			bitmap = newBitmap;
		}
	}
	
	public void setCursorOffsetDip (double offsetDip) {
		// Shifts the touch point by the change so the drawn cursor, at cursorY minus the offset,
		// stays put: going from 0 to 50 dip at density 2 adds 100 to cursorY.
		cursorY += (offsetDip - cursorOffsetDip) * density;
		cursorOffsetDip = offsetDip;
	}
	
	public void setCursorRadiusDip (double radiusDip) {
		cursorRadiusDip = radiusDip;
	}
	
	public void setDefaultMarginDip (double dip) {
		marginDip = dip;
		fitImage ();
	}
	
	public void setMarkerBitmap (Bitmap marker) {
		// The marker is kept only at the current bitmap's size; otherwise it and its paint are
		// dropped.
		if (bitmap != null && marker != null && bitmap.getWidth () == marker.getWidth () && bitmap.getHeight () == marker.getHeight ()) {
			markerBitmap = marker;
			markerPaint = new Paint ();
			markerPaint.setAntiAlias (true);
			markerPaint.setFilterBitmap (filterBitmap);
			markerPaint.setAlpha (127);
		} else {
			markerBitmap = null;
			markerPaint = null;
		}
	}

	
	private int mode = 0;
	private boolean showCursor = false;
	private Boolean showMarker = false;
	private Paint markerPaint;
	public void setMode (int newMode) {
		mode = newMode;
		// The default branch clears showCursor for any mode outside the cases, so it ends up true
		// only for modes 1, 2, 3, 5, 6 and 7; each of those also sets a cursor color at alpha 150.
		showCursor = mode != 0 && mode != 4 && mode != 8;
		showMarker = mode == 5 || mode == 6 || mode == 7 || mode == 8;
		switch (mode) {
		case 1:
			cursorPaint.setColor (Color.argb (150, 255, 0, 0));
			break;
		case 2:
			cursorPaint.setColor (Color.argb (150, 255, 0, 255));
			break;
		case 3:
			cursorPaint.setColor (Color.argb (150, 0, 255, 255));
			break;
		case 5:
			cursorPaint.setColor (Color.argb (150, 0, 0, 255));
			break;
		case 6:
			cursorPaint.setColor (Color.argb (150, 255, 0, 0));
			break;
		case 7:
			cursorPaint.setColor (Color.argb (150, 0, 0, 0));
			break;
		default:
			showCursor = false;
			break;
		}
	}
	public void setOffsetX (double value) {
		offsetX = value;
	}
	public void setOffsetY (double value) {
		offsetY = value;
	}

	public void setOriginalBitmap (Bitmap original) {
		// On rejection showOriginal is cleared too, so onDraw stops drawing the underlay.
		if (bitmap != null && original != null && bitmap.getWidth () == original.getWidth () && bitmap.getHeight () == original.getHeight ()) {
			originalBitmap = original;
			originalPaint = new Paint ();
			originalPaint.setAntiAlias (true);
			originalPaint.setFilterBitmap (filterBitmap);
			originalPaint.setAlpha (100);
		} else {
			originalBitmap = null;
			showOriginal = false;
			originalPaint = null;
		}
	}
	
	public void setScale (double value) {
		scale = value;
	}

	public final void setCursorPosition (double x, double y) {
		cursorX = x;
		cursorY = y;
	}

	public final void setShowOriginal (Boolean show) {
		// showOriginal can only become true while an original bitmap is present.
		if (originalBitmap != null) {
			showOriginal = show;
		} else {
			showOriginal = false;
		}
	}

	double lastTouchX, lastTouchY;
	float pinchCenterX, pinchCenterY;
	double lastPinchDistance;
	int lastPointerCount;
	/**
	 * Pans with one finger and pinch-zooms with two, invalidating as it goes, and on release snaps
	 * to a minimum zoom and an in-bounds position. Returns true only for down and move events.
	 */
	public final boolean handleTouch(MotionEvent event) {

		boolean hit = false;
		// A second finger going down or up carries a different action value, falls through, and
		// returns false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int pointerCount = event.getPointerCount();
			if (pointerCount == 1) {
				lastPinchDistance = 0;
				lastTouchX = event.getX (0);
				lastTouchY = event.getY (0);
			}
			else {
				pinchCenterX = (event.getX (0) + event.getX (1)) / 2.0f;
				pinchCenterY = (event.getY (0) + event.getY (1)) / 2.0f;
				lastPinchDistance = Math.sqrt (Math.pow (event.getX (0) - event.getX (1), 2) + Math.pow (event.getY (0) - event.getY (1), 2));
			}

			lastPointerCount = pointerCount;

			hit = true;
		}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int pointerCount = event.getPointerCount();
			if (pointerCount == 1)
			{
				lastPinchDistance = 0;
				double x = event.getX (0);
				double y = event.getY (0);
				// Panning needs a one-finger previous event as well; after one finger of a pinch
				// lifts, the first single-finger move only records its position, so the image does
				// not jump.
				if (lastPointerCount == 1)
				{
					setOffsetX (getOffsetX () + x - lastTouchX);
					setOffsetY (getOffsetY () + y - lastTouchY);
					invalidate ();
				}

				lastTouchX = x;
				lastTouchY = y;
			} else {
				float centerX = (event.getX (0) + event.getX (1)) / 2.0f;
				float centerY = (event.getY (0) + event.getY (1)) / 2.0f;
				double distance = Math.sqrt (Math.pow (event.getX (0) - event.getX (1), 2) + Math.pow (event.getY (0) - event.getY (1), 2));
				// lastPinchDistance is 0 on the first two-finger move after a one-finger phase, so
				// that event only records the pinch center and distance.
				if ((lastPinchDistance > 0) && (distance > 0)){
					double ratio = distance / lastPinchDistance;
					// zoom is limited to 10x
					if ((getScale () * ratio) > 10)
						ratio = 10 / getScale ();

					// Besides following the center's movement, the offset keeps the image point
					// under the pinch center fixed. With width 1000, offsetX 0, center 600 and
					// ratio 2, offsetX becomes -100: that point, 100 px right of the image center,
					// is now 200 px right of a center at 400, still at 600.
					setOffsetX (getOffsetX () + (centerX - pinchCenterX) - (pinchCenterX - getWidth () / 2.0 - getOffsetX ()) * (ratio - 1));
					setOffsetY (getOffsetY () + (centerY - pinchCenterY) - (pinchCenterY - getHeight () / 2.0 - getOffsetY ()) * (ratio - 1));
					setScale ((float)(getScale () * ratio));
					invalidate ();
				}

				pinchCenterX = centerX;
				pinchCenterY = centerY;
				lastPinchDistance = distance;
			}

			lastPointerCount = pointerCount;

			hit = true;
		}else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			lastPinchDistance = 0;
			lastPointerCount = 0;
			
			double scale;
			if(bitmap != null)
			{	
				// snap back to a minimum zoom and keep the image within view
				if (getScale () < 0.8)
					scale = 0.8;
				else
					scale = getScale ();

				double offsetX;
				double imageCenterX = getOffsetX () + this.viewWidth / 2;
				double halfWidth = fittedWidth * scale / 2;
				// No image edge may pass the view center: if the left edge lies right of center,
				// offsetX becomes half the image width, putting that edge at the center, and
				// likewise for the right edge. Sizes use the snapped scale.
				if ( imageCenterX - halfWidth > this.viewWidth / 2)
					offsetX = fittedWidth * scale / 2;
				else if (getOffsetX () + this.viewWidth / 2 + fittedWidth * scale / 2 < this.viewWidth / 2)
					offsetX = - fittedWidth * scale / 2;
				else
					offsetX = getOffsetX ();

				double offsetY;
				double imageCenterY = getOffsetY () + viewHeight / 2;
				double halfHeight = fittedHeight * scale / 2;
				if (imageCenterY - halfHeight > this.viewHeight / 2)
					offsetY = fittedHeight * scale / 2;
				else if (getOffsetY () + this.viewHeight / 2 + fittedHeight * scale / 2 < this.viewHeight / 2)
					offsetY = - fittedHeight * scale / 2;
				else
					offsetY = getOffsetY ();

				// Only when something changed, scale and both offsets are interpolated as floats
				// from current to target over 50 ms, with each frame passed to
				// ZoomAnimationListener.
				if ((scale != getScale ()) || (offsetX != getOffsetX ()) || (offsetY != getOffsetY ())) {
					ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
							new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat ("scale",
									(float)getScale (), (float)scale), PropertyValuesHolder.ofFloat ("offsetX",
											(float)getOffsetX (), (float)offsetX), PropertyValuesHolder.ofFloat (
													"offsetY", (float)getOffsetY (), (float)offsetY) });
					animator.setDuration (50);
					animator.addUpdateListener (new ZoomAnimationListener(this));
					animator.start ();
				}
			}
		}
		return hit;
	}
	
	private Rect imageRect;
	private Paint bitmapPaint;
	private Paint originalPaint;
	private Paint outlinePaint;
	private Paint cursorPaint;
	
}

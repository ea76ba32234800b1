/*
 * Keeps the crop rectangle in picture pixels and works out the on-screen placement again from the
 * view size on every draw and touch, so a change in layout needs no extra bookkeeping. A touch is
 * turned back into picture pixels with the same scale that drew the frame. getCroppedImage cuts
 * the current rectangle out of the bitmap set by setImageBitmap.
 */
package valnofen.autoerase.background.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture fitted in the view with the crop rectangle drawn over it. While enabled, a drag
 * sets the rectangle from where it starts to where it ends; until then it is the whole picture.
 */
public class CropImageView extends View {
    private Bitmap bitmap;
    /**
     * Picture pixels, right and bottom exclusive; setImageBitmap resets it to the whole picture.
     */
    private final Rect crop = new Rect();
    /**
     * The picture's rectangle in view pixels, rewritten by every fit() call.
     */
    private final RectF shown = new RectF();
    private final Paint framePaint = new Paint();
    /**
     * Picture-pixel point where the current drag began, recorded on ACTION_DOWN.
     */
    private int downX, downY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.RED);
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // bm must be non-null here, since its size is read at once.
        crop.set(0, 0, bm.getWidth(), bm.getHeight());
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        // createBitmap needs a positive width and height; the touch code only stores rectangles
        // whose sides both differ, so crop is never empty.
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    /** Places the picture, fitted and centred, in the view; returns view pixels per picture pixel. */
    private float fit() {
        // Example: a 300x400 view and a 100x50 picture give min(3, 8) = 3, so the picture is shown
        // 300x150 at left 0, top 125.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float scale = fit();
        canvas.drawBitmap(bitmap, null, shown, null);
        canvas.drawRect(shown.left + crop.left * scale, shown.top + crop.top * scale,
                shown.left + crop.right * scale, shown.top + crop.bottom * scale, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bitmap == null) return false;
        float scale = fit();
        // Clamped to 0..width inclusive, not width - 1, because crop.right is exclusive and a drag
        // to the far edge must take in the last column; e.g. scale 3 and a touch 150 px right of
        // shown.left gives x = 50.
        int x = Math.max(0, Math.min(bitmap.getWidth(), Math.round((event.getX() - shown.left) / scale)));
        int y = Math.max(0, Math.min(bitmap.getHeight(), Math.round((event.getY() - shown.top) / scale)));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        } else if (x != downX && y != downY) {
            crop.set(Math.min(x, downX), Math.min(y, downY), Math.max(x, downX), Math.max(y, downY));
            invalidate();
        }
        // Returning true after ACTION_DOWN is what keeps the move and up events of the gesture
        // coming to this view.
        return true;
    }
}

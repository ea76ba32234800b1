/*
 * Applies each frame of a zoom animation to an EraserImageView by copying the animator's values
 * named scale, offsetX and offsetY, then redrawing the view.
 */
package valnofen.autoerase.background.eraser;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

/**
 * @category Animation Listener
 */

@SuppressLint("NewApi")
final class ZoomAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final EraserImageView view;

    ZoomAnimationListener(EraserImageView eiv) {
        this.view = eiv;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // An absent name makes getAnimatedValue return null and unboxing throw, so the catch skips
        // the rest of that frame.
        try {
            this.view.setScale(((Float) animation.getAnimatedValue("scale")).floatValue());
            this.view.setOffsetX(((Float) animation.getAnimatedValue("offsetX")).floatValue());
            this.view.setOffsetY(((Float) animation.getAnimatedValue("offsetY")).floatValue());
            this.view.invalidate();
        } catch (Exception e) {
        }
    }
}

/*
 * Attached to the image fade-in that LoadImageTask starts. When that animation ends, it makes the
 * eraser and done buttons clickable again and skips either one that is null.
 */
package valnofen.autoerase.background.eraser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;

@SuppressLint({"NewApi"})

final class EnableButtonsListener extends AnimatorListenerAdapter {

    final LoadImageTask loader;

    @SuppressLint({"NewApi"})
    EnableButtonsListener(LoadImageTask lt) {
        loader = lt;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (loader.activity.EraserBtn != null) {
            loader.activity.EraserBtn.setClickable(true);
        }
        if (loader.activity.DoneBtn != null) {
            loader.activity.DoneBtn.setClickable(true);
        }
    }
}

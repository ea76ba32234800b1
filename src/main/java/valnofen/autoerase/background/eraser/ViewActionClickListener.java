/*
 * Dialog button listener that first restarts the auto erase, then switches the activity to the
 * mode of the view captured at construction, passing extractorButtonId with that view's id.
 */
package valnofen.autoerase.background.eraser;

import android.content.DialogInterface;
import android.view.View;

final class ViewActionClickListener implements DialogInterface.OnClickListener {

    final EraserActivity activity;
    final View view;

    ViewActionClickListener(EraserActivity eraseractivity, View clickedView) {
        activity = eraseractivity;
        view = clickedView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.restartAutoErase();
        activity.selectMode(view.getId(), activity.extractorButtonId);
    }
}

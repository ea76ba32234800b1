/*
 * Dialog button listener whose click does nothing itself, so closing is left to the dialog; it
 * only keeps the activity it was built with.
 */
package valnofen.autoerase.background.eraser;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final EraserActivity activity;

    DismissClickListener(EraserActivity eraseractivity) {
        activity = eraseractivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No action on click.
    }
}

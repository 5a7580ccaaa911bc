package com.syneno.photoanimator.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syneno.photoanimator.R;

/**
 * Builds the app's loading and confirmation dialogs.
 */
public class DialogUtils {

    public interface onClickDialogListener {
        void onClickOk();
    }

    /**
     * A loading dialog the user can't dismiss; the caller shows and dismisses it.
     */
    public static Dialog dialogLoading(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading));
        // Back presses and outside taps are ignored, so only the caller's dismiss closes it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows message with OK, which calls listener.onClickOk, and Cancel, which only closes it.
     */
    public static void showDialogBackPressed(Context context, String message, final onClickDialogListener listener) {
        // The dialog is shown here and not returned, so the caller has no handle to close it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK also closes the dialog. The listener runs on the main thread.
                        listener.onClickOk();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

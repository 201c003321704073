/*
 * Builds and shows an alert with a title, a message and one OK button labelled from R.string.ok.
 * Each call creates a new dialog and stores it in alertDialog. In the two-argument form, OK
 * dismisses the stored dialog; in the three-argument form, the caller's listener handles the
 * click.
 */
package com.bririlor.inshake.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bririlor.inshake.R;

public class MyAlertDialog {

    private Context context;
    /**
     * Holds only the most recently shown dialog; the two-argument form's OK dismisses whatever is
     * stored here when it is pressed.
     */
    private AlertDialog alertDialog;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public void showAlertDialog(final String title, final String message) {
        AlertDialog.Builder constructorAlert = new AlertDialog.Builder(context);
        constructorAlert
                .setTitle(title)
                .setMessage(message);
        constructorAlert.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = constructorAlert.create();
        alertDialog.show();
    }

    public void showAlertDialog(final String title, final String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder constructorAlert = new AlertDialog.Builder(context);
        constructorAlert
                .setTitle(title)
                .setMessage(message);
        // The caller's listener receives the click, and AlertDialog's positive button then closes
        // the dialog by itself.
        constructorAlert.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);
        alertDialog = constructorAlert.create();
        alertDialog.show();
    }
}

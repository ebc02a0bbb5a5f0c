/*
 * Static helpers that build Android AlertDialogs and show them at once, plus one helper that
 * builds a loading ProgressDialog without showing it. Each single-button variant puts its button
 * in the negative slot. The label comes from the text_dialog_ok string resource or from the
 * caller's text, and a null listener there just closes the dialog. The Activity overloads check
 * isFinishing before showing, so no dialog is attached to a window that is going away; the Context
 * overloads show without that check.
 */
package service.library.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import service.library.R;

public class DialogCreate {

    /**
     * Works like the titled Alert, except that the listener receives the OK click, so a caller can
     * continue a flow once the user acknowledges the message.
     */
    public static void AlertTitle(Context context, CharSequence message, CharSequence title, DialogInterface.OnClickListener listener){
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), listener);
        alertDialog.show();
    }

    public static void Alert(Context context, CharSequence message, CharSequence title) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), null);
        alertDialog.show();
    }

    public static void Alert(Context context, CharSequence message) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), null);
        alertDialog.show();
    }

    /**
     * Taking an Activity rather than a Context lets the method skip show() while the activity is
     * finishing. The builder is still configured; only the display is skipped.
     */
    public static void Alert(Activity context, CharSequence message,  DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), listener);
        if (!context.isFinishing()){
            alertDialog.show();
        }
    }

    /**
     * With canceable false, back presses and touches outside the dialog do not close it, so the OK
     * button and its listener are the only way out.
     */
    public static void Alert(Activity context, CharSequence message, boolean canceable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(canceable);
        alertDialog.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), listener);
        if (!context.isFinishing()){
            alertDialog.show();
        }
    }

    /**
     * The caller supplies the button label here. AsyncTaskService passes the literal "OK" through
     * this overload instead of the resource string.
     */
    public static void Alert(Context context, CharSequence message, CharSequence button, DialogInterface.OnClickListener listener){
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(button, listener);
        alertDialog.show();
    }

    public static void Alert(Context context, CharSequence message, CharSequence button, boolean canceable, DialogInterface.OnClickListener listener){
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(canceable);
        alertDialog.setNegativeButton(button, listener);
        alertDialog.show();
    }

    /**
     * The title argument is shown as the message body, not as a dialog title. The negative and
     * positive labels each get their own listener.
     */
    public static void Alert2Button(Context context, String title, String negative, String positive, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener){
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(title);
        alertDialog.setNegativeButton(negative, negativeListener);
        alertDialog.setPositiveButton(positive, positiveListener);
        alertDialog.show();
    }

    /**
     * Returned unshown and non-cancelable, so the caller must call show() and later dismiss()
     * itself, as ConnectService does.
     */
    public static ProgressDialog ProgressDialog(Context context){
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.text_dialog_loading));
        dialog.setCancelable(false);
        return dialog;
    }
}

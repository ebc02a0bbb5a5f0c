/*
 * Wraps AsyncTask so that callers supply the work through an OnTaskExecute listener instead of
 * subclassing. connect checks connectivity and then calls execute. onPreExecute runs on the main
 * thread and shows the optional progress dialog, then calls onTaskStart. doInBackground runs
 * onTaskProcess on a worker thread, and onPostExecute returns to the main thread to dismiss the
 * dialog and call onTaskComplete. The listener and the dialog and internet flags must be set
 * before connect, because the task reads them once it runs.
 */
package service.library.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import service.library.app.DialogCreate;
import service.library.connection.helper.ConnectChecked;

public class AsyncTaskService<T> extends AsyncTask<String, Void, T> {
    private ProgressDialog dialog;
    boolean checkInternet = true;
    boolean isDialog = true;
    private Context context;

    public AsyncTaskService(Context _context) {
        this.context = _context;
    }

    public void checkInternet(boolean isCheckInternet){
        this.checkInternet = isCheckInternet;
    }

    public void setDialog(boolean isDialog){
        this.isDialog = isDialog;
    }

    /**
     * Has effect only after onPreExecute has created the dialog; before that, the text is dropped.
     */
    public void setMessage(String text){
        if (dialog!=null)
            dialog.setMessage(text);
    }

    @Override
    protected void onPreExecute() {
        if (isDialog){
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }
        if (mOnTaskExecute!=null)
            mOnTaskExecute.onTaskStart();

    }

    @Override
    protected T doInBackground(String... strings) {
        if (mOnTaskExecute!=null)
            return mOnTaskExecute.onTaskProcess();
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // Any exception from dismiss is printed rather than thrown, for example when the window is
        // already gone, so onTaskComplete still runs.
        if (isDialog) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mOnTaskExecute!=null)
            mOnTaskExecute.onTaskComplete(result);
    }

    /**
     * Without a connection it shows "No Internet" and returns, so no task callback runs. An
     * AsyncTask instance can execute only once, so a second connect on the same object throws from
     * execute.
     */
    public void connect(String text){
        if (checkInternet){
            if (!ConnectChecked.isConnected(context)){
                showAlert("No Internet");
                return;
            }
        }
        if (text==null)
            execute();
        else {
            String[] ss = new String[1];
            ss[0] = text;
            execute(ss);
        }
    }

    private OnTaskExecute<T> mOnTaskExecute;
    public interface OnTaskExecute<T>{
        void onTaskStart();
        T onTaskProcess();
        void onTaskComplete(T t);
    }
    public void setTaskListener(OnTaskExecute<T> onTaskListener){
        this.mOnTaskExecute = onTaskListener;
    }

    public void showAlert(String text){
        DialogCreate.Alert(context, text);
    }
    public void showAlert(String text, DialogInterface.OnClickListener listener){
        if (listener!= null)
            DialogCreate.Alert(context, text, "OK", listener);
        else DialogCreate.Alert(context, text) ;
    }
    public void showAlertTimeOut(DialogInterface.OnClickListener listener){
        if (listener!= null)
            DialogCreate.Alert(context, "Time out.", "OK", listener);
        else DialogCreate.Alert(context, "Time out.") ;
    }

}

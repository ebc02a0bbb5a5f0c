/*
 * Builds a Retrofit client for a given base URL and service interface, then runs its calls through
 * either Retrofit's Callback or an RxJava2 Observable, managing a shared progress dialog and error
 * alerts. Each callService first checks connectivity and shows the dialog if showProgressDialog is
 * set. On success, error or completion it dismisses the dialog and forwards the result to the
 * caller's CallBack or RxCallBack. The dialog, the activity reference and the two flags are shared
 * across calls. dismissProgressDialog resets showProgressDialog to true, so
 * setShowProgressDialog(false) lasts only until the next dismissal.
 */
package service.library.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import service.library.R;
import service.library.app.DialogCreate;
import service.library.connection.helper.ConnectChecked;
import service.library.connection.helper.DialogShopClose;
import service.library.connection.listener.CallBack;
import service.library.connection.listener.RxCallBack;

public class ConnectService<SERVICE> {
    private Activity activity;
    private Context context;
    private SERVICE service;

    protected ProgressDialog dialog;
    protected boolean showProgressDialog = true;
    protected boolean dismissProgressDialog = true;

    /**
     * Uses the activity as both window owner and Context. Every constructor builds the same
     * Retrofit setup: the OkHttpClient from HttpClient, Gson for bodies, and an RxJava2 adapter so
     * that service methods may return a Call or an Observable.
     */
    public ConnectService(Activity _activity, String url, Class<SERVICE> serviceClass, boolean IsDebug) {
        this.activity = _activity;
        this.context = _activity;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(HttpClient.getOkHttpClient(IsDebug))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        service = retrofit.create(serviceClass);
    }

    /**
     * activity stays null here, so showProgressDialog never shows the dialog and the one-argument
     * showAlert shows nothing. Calls still run and report to their callbacks.
     */
    public ConnectService(Context _context, String url, Class<SERVICE> serviceClass, boolean IsDebug) {
        this.context = _context;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(HttpClient.getOkHttpClient(IsDebug))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        service = retrofit.create(serviceClass);
    }

    public ConnectService(Activity _activity, Context _context, String url, Class<SERVICE> serviceClass, boolean IsDebug) {
        this.activity = _activity;
        this.context = _context;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(HttpClient.getOkHttpClient(IsDebug))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        service = retrofit.create(serviceClass);
    }

    /**
     * If loading the certificate throws, the error is rethrown as an IllegalStateException, so no
     * instance without a service is made.
     */
    public ConnectService(Activity _activity, String url, InputStream certificate, Class<SERVICE> serviceClass, boolean IsDebug) {
        this.activity = _activity;
        this.context = _activity;
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(HttpClient.getOkHttpClient(certificate, IsDebug))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            service = retrofit.create(serviceClass);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }

    }

    /**
     * Creates the dialog lazily, once per instance, and reuses it for every later call.
     */
    private ConnectService<SERVICE> createProgressDialog() {
        if (dialog == null)
            dialog = DialogCreate.ProgressDialog(context);
        return this;
    }

    @SuppressWarnings("ALL")
    public <M> void callService(Call<M> callService, final CallBack<M> callBack) {
        if (ConnectChecked.isConnected(context)) {
            if (isShowProgressDialog())
                showProgressDialog();
            callService.enqueue(new Callback<M>() {
                @Override
                public void onResponse(Call<M> call, Response<M> response) {
                    // For a non-2xx response, while showProgressDialog is true, only the generic
                    // connect-loss alert appears, else the response's message; either way
                    // callBack gets onError.
                    if (response.isSuccessful())
                        callBack.onSuccess(call, response.body());
                    else {
                        if (isShowProgressDialog()) {
                            showAlert(context.getString(R.string.text_dialog_connect_loss));
                        } else {
                            showAlert("Error " + response.message());
                        }
                        callBack.onError(call, new Throwable(response.code() + " " + response.message()));
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<M> call, Throwable t) {
                    // Network failures such as timeouts or unreachable hosts arrive here rather
                    // than in onResponse, and the alert shows the throwable's message.
                    showAlert("Error " + t.getMessage());
                    callBack.onError(call, t);
                    dismissProgressDialog();
                }
            });
        } else {
            // Without connectivity the call is never enqueued. Only the not-connected alert
            // appears, and the callback receives nothing.
            showAlert(context.getString(R.string.text_dialog_notconnect));
        }
    }


    @SuppressWarnings("ALL")
    public <M> void callService(Observable<M> call, final RxCallBack<M> callBack) {
        if (ConnectChecked.isConnected(context)) {
            if (isShowProgressDialog())
                showProgressDialog();
            // subscribeOn moves the request onto the io scheduler. observeOn brings onNext,
            // onError and onComplete back to the main thread, where the dialog is dismissed.
            call.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<M>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(M response) {
                            // The dialog stays up across onNext, and only the terminal onError or
                            // onComplete dismisses it. A stream with several items therefore keeps
                            // the loading indicator until it ends.
                            callBack.onNext(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            showAlert("Error " + e.getMessage());
                            callBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            callBack.onComplete();
                        }
                    });
        } else {
            showAlert(context.getString(R.string.text_dialog_notconnect));
        }
    }

    protected boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public ConnectService<SERVICE> setMessageLoading(String message) {
        dialog.setMessage(message);
        return this;
    }

    public ConnectService<SERVICE> setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
        return this;
    }

    public boolean isDismissProgressDialog() {
        return dismissProgressDialog;
    }

    public ConnectService<SERVICE> setDismissProgressDialog(boolean dismissProgressDialog) {
        this.dismissProgressDialog = dismissProgressDialog;
        return this;
    }

    public SERVICE service() {
        return service;
    }

    /**
     * Dismisses the progress dialog before showing the message through DialogShopClose, and does
     * nothing without a live Activity. A BadTokenException, thrown when the window token is no
     * longer valid, is printed instead of propagated.
     */
    public void showAlert(String message) {
        try {
            if (activity != null && !activity.isFinishing()) {
                dismissProgressDialog();
                new DialogShopClose(activity).showDialog(message);
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void showAlert(String message, DialogInterface.OnClickListener listener) {
        dismissProgressDialog();
        DialogCreate.Alert(activity, message, listener);
    }


    public void showProgressDialog() {
        try {
            if (dialog == null) {
                createProgressDialog();
            }
            // The isShowing check keeps repeated calls from showing the same dialog again. If
            // activity is null, the dialog is created but never shown.
            if (!dialog.isShowing() && activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        gc();
    }

    public void dismissProgressDialog() {
        // With dismissProgressDialog false, the dialog is left showing, so a caller can chain
        // several requests under one loading indicator. showProgressDialog is reset to true either
        // way.
        if (activity != null && !activity.isFinishing() && isDismissProgressDialog()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        setShowProgressDialog(true);
        gc();
    }

    /**
     * Requests garbage collection and finalization after each show and dismiss; the VM may treat
     * these calls as hints.
     */
    private void gc() {
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
    }

    protected Context getActivity() {
        return activity;
    }
}

/*
 * Runs RxJava observables for an Activity-bound connection helper, with a progress dialog, a
 * connectivity gate and callbacks delivered on the main thread. Each call method first asks
 * ConnectChecked whether the Activity is online; if it is not, it shows an alert and never
 * subscribes. Otherwise it optionally shows the inherited progress dialog, subscribes on the io
 * scheduler, observes on the Android main thread and forwards each event to an RxCallBack. The
 * dialog is closed on error or completion, so its visibility depends on the showProgressDialog
 * flag set before the call. The zip variants combine 2 to 9 sources, or an Iterable of them, into
 * one result per index.
 */
package service.library.connection;

import android.app.Activity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Function4;
import io.reactivex.functions.Function5;
import io.reactivex.functions.Function6;
import io.reactivex.functions.Function7;
import io.reactivex.functions.Function8;
import io.reactivex.functions.Function9;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import service.library.R;
import service.library.connection.helper.ConnectChecked;
import service.library.connection.listener.RxCallBack;

/**
 * Adds the RxJava-specific call paths on top of ConnectService, reusing its dialog, Activity and
 * alert helpers; SERVICE is passed through to the parent unchanged.
 */
public class RxConnectService<SERVICE> extends ConnectService<SERVICE> {

    /**
     * Delegates all setup to ConnectService; nothing extra is stored here, so every inherited
     * field comes from the parent.
     */
    public RxConnectService(Activity activity, String url, Class<SERVICE> service, boolean IsDebug) {
        super(activity, url, service, IsDebug);
    }

    /**
     * Same as the other constructor, with the certificate stream handed to ConnectService along
     * with the other arguments.
     */
    public RxConnectService(Activity activity, String url, InputStream certificate, Class<SERVICE> service, boolean IsDebug) {
        super(activity, url, certificate, service, IsDebug);
    }

    /**
     * Returns this typed as RxConnectService, so chained setters keep access to callZip and the
     * other methods here. The message goes onto the inherited dialog object and is used by later
     * showProgressDialog calls.
     */
    @Override
    public RxConnectService<SERVICE> setMessageLoading(String message) {
        dialog.setMessage(message);
        return this;
    }

    /**
     * The flag is read through isShowProgressDialog at the start of each call, so it must be set
     * before calling a call method to take effect for that request.
     */
    @Override
    public RxConnectService<SERVICE> setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
        return this;
    }

    /*CallBack*/
    @Override
    public <M> void callService(Observable<M> mObservable, final RxCallBack<M> rxCallBack) {
        // The connectivity check runs on the calling thread before any subscription; when offline,
        // the callback gets no event at all, only the alert shown below.
        if (ConnectChecked.isConnected(getActivity())) {
            // The dialog is shown here, before subscribe, on the caller's thread; it is closed
            // only by onError or onComplete, so for a source emitting several items it stays up
            // across all onNext calls.
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            // subscribeOn(io) moves the subscription, and the work of a cold source, off the
            // caller's thread; observeOn(mainThread) brings every event back so the callback and
            // dialog code can touch views.
            mObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<M>() {
                        // The Disposable is not stored, so the stream runs until the source errors
                        // or completes.
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(M m) {
                            // A null item is not forwarded; the connection-loss alert appears
                            // instead, but only when the progress dialog option is on, otherwise
                            // the item is dropped without any notice.
                            if (m != null) {
                                rxCallBack.onNext(m);
                            } else {
                                if (isShowProgressDialog()) {
                                    showAlert(getActivity().getString(R.string.text_dialog_connect_loss));
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Here the callback hears of the error before the dialog is dismissed,
                            // the reverse of the other methods in this class.
                            rxCallBack.onError(e);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onComplete() {
                            // The dialog is closed before the callback's onComplete, so code in
                            // onComplete sees it already gone.
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });
        } else {
            // Offline path: no dialog is shown and no subscription is made, so the source is never
            // run.
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }


    /*Callable*/
    public <M> void fromCallable(final M object, final RxCallBack<M> rxCallBack) {
        // Goes through the same connectivity gate as callService, even though the value is already
        // in hand.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            // Wraps a value the caller already holds; call() just returns it on the io thread, so
            // the callback gets exactly one onNext with that object followed by onComplete. A null
            // object makes fromCallable signal an error instead, which reaches onError below.
            Observable.fromCallable(new Callable<M>() {
                @Override
                public M call() throws Exception {
                    return object;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<M>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(M m) {
                            // No null check here, unlike callService.
                            rxCallBack.onNext(m);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Dismiss comes first, then the callback, matching the zip methods.
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }


    /*Zip3*/
    public <SERVICE1, SERVICE2, SERVICE3, RESULT> void callZip(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, Observable<SERVICE3> observable3, Function3<SERVICE1, SERVICE2, SERVICE3, RESULT> function, final RxCallBack<RESULT> rxCallBack) {
        // Three-source zip; the connectivity gate and dialog handling are the same as in
        // callService.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            // zip pairs items by position: with observable1 emitting a and b, observable2 emitting
            // c and d, and observable3 emitting only e, function runs once with (a, c, e), and the
            // stream completes once a source has finished and no full set remains. An error from
            // any source ends the whole zip.
            Observable.zip(observable1, observable2, observable3, function)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RESULT>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RESULT result) {
                            rxCallBack.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any single source failing ends the zip here, and results already
                            // delivered through onNext are not undone.
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    /*Zip2*/
    public <SERVICE1, SERVICE2, RESULT> void callZip(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, BiFunction<SERVICE1, SERVICE2, RESULT> function, final RxCallBack<RESULT> rxCallBack) {
        // Two-source zip with a BiFunction; emission count equals the shorter source's length, as
        // in the three-source version.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            // With observable1 emitting 1, 2, 3 and observable2 emitting x, y, function is applied
            // to (1, x) and (2, y); the extra 3 is never combined.
            Observable.zip(observable1, observable2, function)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RESULT>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RESULT result) {
                            rxCallBack.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The dialog is closed before the callback runs, so onError code sees
                            // no dialog.
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    /*Zip4*/
    public <SERVICE1, SERVICE2, SERVICE3, SERVICE4, RESULT> void callZip(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, Observable<SERVICE3> observable3, Observable<SERVICE4> observable4, Function4<SERVICE1, SERVICE2, SERVICE3, SERVICE4, RESULT> function, final RxCallBack<RESULT> rxCallBack) {
        // Four-source zip; same flow as the two- and three-source variants, only the arity of
        // function differs.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            // function receives one item from each of the four sources per emission, in parameter
            // order.
            Observable.zip(observable1, observable2, observable3, observable4, function)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RESULT>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RESULT result) {
                            rxCallBack.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    /*Zip5*/
    public <SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, RESULT> void callZip(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, Observable<SERVICE3> observable3, Observable<SERVICE4> observable4, Observable<SERVICE5> observable5, Function5<SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, RESULT> function, final RxCallBack<RESULT> rxCallBack) {
        // Five-source zip with the same connectivity, dialog and threading steps as the smaller
        // overloads.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            // One result per complete set of five items; a source that emits nothing yields no
            // onNext, only completion.
            Observable.zip(observable1, observable2, observable3, observable4, observable5, function)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RESULT>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RESULT result) {
                            rxCallBack.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    /*Zip6*/
    public <SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, SERVICE6, RESULT> void callZip(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, Observable<SERVICE3> observable3, Observable<SERVICE4> observable4, Observable<SERVICE5> observable5, Observable<SERVICE6> observable6, Function6<SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, SERVICE6, RESULT> function, final RxCallBack<RESULT> rxCallBack) {
        // Six-source zip; same flow as the smaller overloads.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            Observable.zip(observable1, observable2, observable3, observable4, observable5, observable6, function)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RESULT>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RESULT result) {
                            rxCallBack.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    /*Zip7*/
    public <SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, SERVICE6, SERVICE7, RESULT> void callZip(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, Observable<SERVICE3> observable3, Observable<SERVICE4> observable4, Observable<SERVICE5> observable5, Observable<SERVICE6> observable6, Observable<SERVICE7> observable7, Function7<SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, SERVICE6, SERVICE7, RESULT> function, final RxCallBack<RESULT> rxCallBack) {
        // Seven-source zip; same flow as the smaller overloads.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            Observable.zip(observable1, observable2, observable3, observable4, observable5, observable6, observable7, function)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RESULT>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RESULT result) {
                            rxCallBack.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    /*Zip8*/
    public <SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, SERVICE6, SERVICE7, SERVICE8, RESULT> void callZip(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, Observable<SERVICE3> observable3, Observable<SERVICE4> observable4, Observable<SERVICE5> observable5, Observable<SERVICE6> observable6, Observable<SERVICE7> observable7, Observable<SERVICE8> observable8, Function8<SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, SERVICE6, SERVICE7, SERVICE8, RESULT> function, final RxCallBack<RESULT> rxCallBack) {
        // Eight-source zip; same flow as the smaller overloads.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            Observable.zip(observable1, observable2, observable3, observable4, observable5, observable6, observable7, observable8, function)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RESULT>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RESULT result) {
                            rxCallBack.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    /*Zip9*/
    public <SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, SERVICE6, SERVICE7, SERVICE8, SERVICE9, RESULT> void callZip(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, Observable<SERVICE3> observable3, Observable<SERVICE4> observable4, Observable<SERVICE5> observable5, Observable<SERVICE6> observable6, Observable<SERVICE7> observable7, Observable<SERVICE8> observable8, Observable<SERVICE9> observable9, Function9<SERVICE1, SERVICE2, SERVICE3, SERVICE4, SERVICE5, SERVICE6, SERVICE7, SERVICE8, SERVICE9, RESULT> function, final RxCallBack<RESULT> rxCallBack) {
        // Nine-source zip, the largest fixed arity here; for more sources collectionObservable
        // takes an Iterable instead.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            Observable.zip(observable1, observable2, observable3, observable4, observable5, observable6, observable7, observable8, observable9, function)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RESULT>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RESULT result) {
                            rxCallBack.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            rxCallBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            rxCallBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    /*Zips*/
    public <T, M> void collectionObservable(Iterable<? extends ObservableSource<? extends T>> source, Function<? super Object[], ? extends M> zipper, final RxCallBack<M> callBack) {
        // Zips any number of sources given as an Iterable, for counts beyond the fixed overloads
        // or decided at runtime.
        if (ConnectChecked.isConnected(getActivity())) {
            if (isShowProgressDialog()) {
                showProgressDialog();
            }

            // zipper receives an Object[] whose entries follow the Iterable's order, so entry 0
            // comes from the first source; the caller must cast each entry. An empty Iterable
            // makes zip complete without calling zipper, so only onComplete runs.
            Observable.zip(source, zipper)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<M>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(M m) {
                            // Forwarded without a null check, as in the fixed-arity zips.
                            callBack.onNext(m);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            callBack.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            dismissProgressDialog();
                            callBack.onComplete();
                        }
                    });


        } else {
            showAlert(getActivity().getString(R.string.text_dialog_notconnect));
        }
    }

    public void s() {
        collectionObservable(new ArrayList<>(), new Function<Object[], String>() {
            @Override
            public String apply(Object[] objects) throws Exception {
                return null;
            }

        }, new RxCallBack<String>() {
            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /*Zip2*/
    public <SERVICE1, SERVICE2, RESULT> Observable<RESULT> callZip2(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, BiFunction<SERVICE1, SERVICE2, RESULT> function) {
        // Only builds the zipped Observable: no connectivity check, dialog or scheduler is
        // applied, and nothing runs until the caller subscribes. The result can itself be passed
        // as one source to the callZip overloads.
        return Observable.zip(observable1, observable2, function);
    }


    /*Zip3*/
    public <SERVICE1, SERVICE2, SERVICE3, RESULT> Observable<RESULT> callZip3(Observable<SERVICE1> observable1, Observable<SERVICE2> observable2, Observable<SERVICE3> observable3, Function3<SERVICE1, SERVICE2, SERVICE3, RESULT> function) {
        // Same as callZip2 but for three sources; the caller chooses the threads and handles the
        // events when it subscribes.
        return Observable.zip(observable1, observable2, observable3, function);
    }


}

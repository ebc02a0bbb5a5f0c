/*
 * Callback that mirrors reactive stream events for values of type M.
 */
package service.library.connection.listener;

public interface RxCallBack<M> {

    void onNext(M value);

    void onError(Throwable e);

    void onComplete();
}

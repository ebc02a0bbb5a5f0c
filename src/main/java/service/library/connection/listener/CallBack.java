package service.library.connection.listener;

import retrofit2.Call;

/**
 * Callback of a Retrofit call: the body of a successful response, or the failure.
 */
public interface CallBack<M> {

    void onSuccess(Call<M> call, M body);

    void onError(Call<M> call, Throwable throwable);
}

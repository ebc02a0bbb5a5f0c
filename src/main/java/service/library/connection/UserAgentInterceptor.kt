/*
 * Provides an OkHttp interceptor that copies each outgoing request, sets a Custom-User-Agent
 * header on the copy and sends it down the chain.
 */
package service.library.connection

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest: Request = chain.request()
        val requestWithUserAgent: Request = originalRequest.newBuilder()
                .header("Custom-User-Agent", "AppClient-Android")
                .build()

        // header() replaces any existing value with that name instead of adding a second one. The
        // response is returned unchanged.
        return chain.proceed(requestWithUserAgent)
    }
}

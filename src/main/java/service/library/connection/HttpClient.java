/*
 * Builds OkHttpClient instances with connect and read timeouts in milliseconds, taken from
 * ConnectConfig. The debug flag adds an HttpLoggingInterceptor at BODY level, which logs full
 * request and response headers and bodies. The certificate variant installs the socket factory and
 * trust manager that SSLCertificates derives from the given stream, so TLS connections are checked
 * against that material.
 */
package service.library.connection;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import service.library.connection.helper.ConnectConfig;

public class HttpClient {
    public static OkHttpClient getOkHttpClient(boolean IsDebug) {
        if (IsDebug) {
            // The logger is added before UserAgentInterceptor, and application interceptors run in
            // the order they are added. The logged request is therefore the one from before
            // UserAgentInterceptor handles it.
            return new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .addInterceptor(new UserAgentInterceptor())
                    .connectTimeout(ConnectConfig.CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(ConnectConfig.READ_TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        } else {
            return new OkHttpClient.Builder()
                    .addInterceptor(new UserAgentInterceptor())
                    .connectTimeout(ConnectConfig.CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(ConnectConfig.READ_TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    /**
     * Unlike the plain variant, this one adds no UserAgentInterceptor. GeneralSecurityException
     * and IOException from reading the certificate propagate to the caller, and ConnectService
     * wraps them in an IllegalStateException.
     */
    public static OkHttpClient getOkHttpClient(InputStream stream, boolean IsDebug) throws GeneralSecurityException, IOException {
        try {
            SSLCertificates sslCertificates = new SSLCertificates(stream);
            if (IsDebug) {
                return new OkHttpClient.Builder()
                        .sslSocketFactory(sslCertificates.getSslSocketFactory(), sslCertificates.getTrustManager())
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                        .connectTimeout(ConnectConfig.CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                        .readTimeout(ConnectConfig.READ_TIME_OUT, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                return new OkHttpClient.Builder()
                        .sslSocketFactory(sslCertificates.getSslSocketFactory(), sslCertificates.getTrustManager())
                        .connectTimeout(ConnectConfig.CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                        .readTimeout(ConnectConfig.READ_TIME_OUT, TimeUnit.MILLISECONDS)
                        .build();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}

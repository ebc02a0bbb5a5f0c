/*
 * Tests that the OkHttp client built by HttpClient.getOkHttpClient from a PEM stream reaches a
 * server only when that server's certificate is in the stream. A local MockWebServer serves HTTPS
 * with a freshly made certificate. Two clients that trust it, alone or first of two, must get the
 * body, and a client trusting only an unrelated certificate must fail the handshake.
 */
package service.library.connection

import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.net.InetAddress
import javax.net.ssl.SSLHandshakeException

class HttpClientTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Both localhost and its canonical host name are subject alternative names, so hostname
     * verification passes whichever of them server.url puts in the URL.
     */
    private fun certificate() = HeldCertificate.Builder()
        .addSubjectAlternativeName("localhost")
        .addSubjectAlternativeName(InetAddress.getByName("localhost").canonicalHostName)
        .build()

    @Test
    fun clientReachesOnlyAServerWhoseCertificateIsInTheStream() {
        val serverCertificate = certificate()
        val otherPem = certificate().certificatePem()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(serverCertificate).build().sslSocketFactory(), false)
        // One response for each client in the loop; the failing handshake below never reaches the
        // point of taking a response.
        repeat(2) { server.enqueue(MockResponse().setBody("hello")) }
        val request = Request.Builder().url(server.url("/")).build()

        // the server's certificate alone, then first of two in one stream
        for (pem in listOf(serverCertificate.certificatePem(), serverCertificate.certificatePem() + otherPem)) {
            val client = HttpClient.getOkHttpClient(pem.byteInputStream(), false)
            assertEquals("hello", client.newCall(request).execute().body()!!.string())
        }
        val stranger = HttpClient.getOkHttpClient(otherPem.byteInputStream(), false)
        assertThrows(SSLHandshakeException::class.java) { stranger.newCall(request).execute() }
    }
}

/*
 * Stand-in for the app's config server (server.example and config.example), which can't be had
 * here. It answers GET /comeon/load.json?code=<code> on either name with a JSON object whose "y" is
 * "value" when the code is one of those it was started with, and "none" otherwise, or that has no
 * "y" when answersY is off; anything else gets 404. start() is the setting that points those names
 * at this machine: it makes the JVM's HTTPS proxy this server, which ends the TLS itself with a
 * certificate for both names, and makes the JVM trust that certificate. The app's URLs stay as they
 * are.
 */
package configserver

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject

class ConfigServer(private vararg val enabledCodes: String) : Closeable {
    private val server = MockWebServer()

    /** When false, the JSON object is sent without "y". */
    var answersY = true

    fun start(): ConfigServer {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.dispatcher = object : Dispatcher() {
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "CONNECT") return MockResponse()
                val host = request.getHeader(":authority") ?: request.getHeader("Host")
                val url = request.requestUrl
                if (request.method != "GET" || host !in HOSTS || url?.encodedPath != "/comeon/load.json") {
                    return MockResponse().setResponseCode(404)
                }
                val answer = if (url.queryParameter("code") in enabledCodes) "value" else "none"
                return MockResponse().setBody((if (answersY) JSONObject().put("y", answer) else JSONObject()).toString())
            }
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        return this
    }

    /** Stops answering; the proxy setting stays, so the app's requests then fail to connect. */
    override fun close() = server.shutdown()

    companion object {
        private val HOSTS = listOf("server.example", "config.example")
        private const val PASSWORD = "config-server"

        // One certificate and trust store for the whole run, since a JVM may read its trust store once.
        private val certificate: HeldCertificate by lazy {
            HOSTS.fold(HeldCertificate.Builder()) { builder, host -> builder.addSubjectAlternativeName(host) }.build()
        }
        private val trustStore: File by lazy {
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("config-server", certificate.certificate)
            File.createTempFile("config-server", ".p12").apply {
                deleteOnExit()
                outputStream().use { store.store(it, PASSWORD.toCharArray()) }
            }
        }
    }
}

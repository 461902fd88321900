// Stand-in for the app's server behind Api.appInit (https://api.app-backend.example/api/init),
// which can't be had here. Like the real one it reads the request's Platform-Version, judges from
// its own settings whether an update is due and whether it is forced, and answers the JSON that
// bean/ reads. It serves HTTPS on port 443 of this machine with the self-signed key that
// build-support/prepare.sh makes (path in the stub.keystore system property); build-support/hosts
// points api.app-backend.example at this machine. Settings default to the init.* system properties.
package initserver

import com.google.gson.Gson
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class InitServer(
    private val latestVersion: String = System.getProperty("init.latest", "1.0.3"),
    /** The oldest version that may stay without a forced update. */
    private val oldestUnforcedVersion: String = System.getProperty("init.oldest", "1.0.0"),
    private val wapAddress: String = System.getProperty("init.wap", "https://app.app-backend.example/"),
    private val downloadUrl: String? = System.getProperty("init.download", "https://app.app-backend.example/zendedor.apk"),
) {
    @Volatile
    var lastRequestHeaders: Headers? = null
        private set
    private var server: HttpsServer? = null

    fun start(): InitServer {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("stub.keystore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val tls = SSLContext.getInstance("TLS")
        tls.init(keys.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/api/init", ::answer)
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        lastRequestHeaders = exchange.requestHeaders
        val version = exchange.requestHeaders.getFirst("Platform-Version").orEmpty()
        val updated = mapOf(
            "is_update" to (compareVersions(version, latestVersion) < 0),
            "to_force" to (compareVersions(version, oldestUnforcedVersion) < 0)
        )
        val data = mapOf("wap_address" to wapAddress, "download_url" to downloadUrl, "updated" to updated)
        val body = Gson().toJson(mapOf("code" to 200, "status" to "success", "data" to data)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}

/** Compares versions such as "1.0.2" number by number; a missing or odd part counts as 0. */
private fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val difference = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (difference != 0) return difference
    }
    return 0
}

/*
 * Serves the backend stand-in (stubs/backend) on a free loopback port for the whole test JVM and
 * points Api at it through the "api.base_url" property. This package and the stand-in's are loaded
 * outside Robolectric's sandbox, so the runner and every test see one server and its state.
 */
package stubhost

import backend.Backend
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Path

object Stub {
    @Volatile lateinit var backend: Backend
    /** Any status but 200 makes every request fail with it and an empty JSON body. */
    @Volatile var status = 200
    /** When set, every request gets this reply instead of the stand-in's. */
    @Volatile var body: String? = null
    /** Each request's path and query, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        reset()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            requests += ex.requestURI.toString()
            val reply = (if (status != 200) "{}" else body)?.toByteArray()
            if (reply == null) backend.handle(ex)
            else { ex.sendResponseHeaders(status, reply.size.toLong()); ex.responseBody.write(reply) }
            ex.close()
        }
        server.start()
        System.setProperty("api.base_url", "http://127.0.0.1:${server.address.port}")
    }

    /** A fresh stand-in from the seed, with the tests' own VIP user (see vip-seed.txt). */
    fun reset() {
        backend = Backend(Path.of("stubs/seed.txt"), Path.of("src/test/resources/vip-seed.txt"))
        status = 200
        body = null
        requests.clear()
    }
}

// Stand-in for the predictions API behind KrakenoidService: a small HTTP server on this machine that
// answers GET <path> with the JSON file <folder>/<path>.json, and 404 where there is none.
package app.jaltevel.football

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress

class PredictionsApiServer(private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    val url: String get() = "http://localhost:${server.address.port}/"

    fun start(): PredictionsApiServer {
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.trimEnd('/') + ".json")
            val body = if (file.isFile) file.readBytes() else "{}".toByteArray()
            println("API: ${exchange.requestMethod} ${exchange.requestURI} (${exchange.requestHeaders.getFirst("Authorization")}) -> ${if (file.isFile) 200 else 404}")
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (file.isFile) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}

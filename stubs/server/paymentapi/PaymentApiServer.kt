// Stand-in for the wallet's payment API server, which can't be had here: a small working server on
// 127.0.0.1 that answers the endpoints the app calls, with real work on in-memory state seeded from
// data.json and the areas' own JSON files (tokens, passwords and PINs checked, failures counted,
// balances moved, receipts and points recorded). start() points the app at it through the
// bankpay.baseUrl setting.
package paymentapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class PaymentApiServer private constructor(val state: State) {
    /** An error answer in the API's format: {"error", "error_description", "error_detail_message", "error_parameter"}. */
    class ApiError(val status: Int, error: String, description: String) : Exception(error) {
        val body: JSONObject = JSONObject().put("error", error).put("error_description", description)

        fun detail(message: String) = apply { body.put("error_detail_message", message) }

        fun parameter(parameter: String) = apply { body.put("error_parameter", parameter) }
    }

    /** One request as the handlers see it. */
    class Call(
        val state: State,
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val form: Map<String, String>,
        val bearer: String?
    ) {
        val params = mutableListOf<String>()

        fun form(key: String) = form[key] ?: ""

        fun query(key: String) = query[key] ?: ""

        /** The logged-in user behind a user token; expired, locked and unknown tokens are refused as the app expects. */
        fun user(): JSONObject = state.userSession(bearer).user!!
    }

    private class Route(val method: String, val pattern: Regex, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { serve(it) }
        SessionApi.register(this)
        for (area in listOf("LoginApi", "HomeApi", "PayApi", "HistoryApi", "ShopApi", "NoticeApi", "SettingsApi", "LimitApi", "HelpApi", "AccountApi")) {
            state.merge("/paymentapi/$area.json")
            val registrar = try {
                Class.forName("paymentapi.$area")
            } catch (notYet: ClassNotFoundException) {
                continue // That area's endpoints are not written yet.
            }
            registrar.getMethod("register", PaymentApiServer::class.java).invoke(registrar.getField("INSTANCE").get(null), this)
        }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun stop() {
        server.stop(0)
        System.clearProperty("bankpay.baseUrl")
    }

    /** Registers a handler; "{x}" in the path matches one path segment, handed to the handler in call.params. */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        val regex = path.split("{x}").joinToString("([^/]+)") { Regex.escape(it) }
        routes.add(Route(method, Regex(regex), handler))
    }

    private fun serve(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.replace(Regex("/+"), "/").trimEnd('/')
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val call = Call(state, method, path, parse(exchange.requestURI.rawQuery),
            parse(exchange.requestBody.use { String(it.readBytes()) }), bearer)
        var status = 200
        val body: Any? = try {
            val match = routes.firstNotNullOfOrNull { route ->
                route.pattern.matchEntire(path)?.takeIf { route.method == method }?.let { route to it }
            } ?: throw ApiError(404, "api_not_found", "$method $path")
            match.second.groupValues.drop(1).forEach { call.params.add(URLDecoder.decode(it, "UTF-8")) }
            synchronized(state) { match.first.handler(call) }
        } catch (error: ApiError) {
            status = error.status
            error.body
        } catch (e: RuntimeException) {
            status = 500
            JSONObject().put("error", "server_error").put("error_description", e.toString())
        }
        state.calls.add("$method $path -> $status")
        val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    companion object {
        /** Starts on a free loopback port with fresh state, and points the app's client at it. */
        fun start(): PaymentApiServer {
            val api = PaymentApiServer(State.load())
            api.server.start()
            System.setProperty("bankpay.baseUrl", api.baseUrl)
            return api
        }

        /** Form bodies and queries: key=value pairs joined by '&'; keys like conditions[x] stay as written. */
        fun parse(text: String?): Map<String, String> {
            if (text.isNullOrEmpty()) return emptyMap()
            return text.split("&").associate { pair ->
                val key = pair.substringBefore("=")
                val value = if (pair.contains("=")) pair.substringAfter("=") else ""
                decode(key) to decode(value)
            }
        }

        private fun decode(text: String) = try {
            URLDecoder.decode(text, "UTF-8")
        } catch (e: IllegalArgumentException) {
            text
        }

        /** {"data": value}, the envelope most answers use. */
        fun data(value: Any?): JSONObject = JSONObject().put("data", value)

        fun array(items: List<Any?>): JSONArray = JSONArray(items)
    }
}

/*
 * Turns an ApiRequest into a Single. execute builds the headers and the Retrofit call for the
 * request's method and runs it synchronously. Transport failures, HTTP errors and unparseable
 * bodies become thrown BankPay.ServerError or BankPayErrorResponseModel values, and successful
 * bodies go through Moshi in parse. send runs this on the IO thread, delivers on the main thread
 * and passes the Single to errorHandler, which retries or shows dialogs. The Retrofit interface is
 * cached together with the base URL it was built for.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services

import com.squareup.moshi.Moshi
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Sends one ApiRequest through ApiInterface and parses the JSON body into the request's response
 * type. Every call goes through errorHandler (ErrorHandlingKt), which shows the error dialogs,
 * fetches a client token again or leads to the PIN, lock or start screen.
 *
 * The base URL is BankPay.BASE_URL unless the system property bankpay.baseUrl names another one.
 */
object BankPayService {

    /**
     * Applies to connect, read and write; a timeout surfaces as InterruptedIOException, which
     * execute turns into ServerError.timeout.
     */
    private const val TIMEOUT_SECONDS = 30L

    private val moshi: Moshi = Moshi.Builder().build()

    private var client: Pair<String, ApiInterface>? = null

    /**
     * The client is built again only when the base URL setting has changed.
     */
    @Synchronized
    private fun apiInterface(): ApiInterface {
        // Read on every call, so a changed system property takes effect on the next request.
        val baseUrl = System.getProperty("bankpay.baseUrl", BankPay.BASE_URL)
        client?.let { if (it.first == baseUrl) return it.second }
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
        // Only the scalars converter is added, so bodies stay raw ResponseBody and Moshi parsing
        // happens in parse.
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
        client = baseUrl to api
        return api
    }

    /**
     * @param isCltToken a call made with the client token: an invalid or expired token is fetched
     * again and the call retried
     * @param ignore errors come back to the caller without the lock screen or server error dialogs
     * @param force after the PIN screen shown for an expired token, go on to account opening
     * @param disableBackoffJob no retry, dialog or screen change: every error reaches the caller
     * @param silenty400Error a 405 client error reaches the caller without a dialog
     */
    fun <T : ResponseHandler> send(
        request: ApiRequest<T>,
        isCltToken: Boolean = false,
        ignore: Boolean = false,
        force: Boolean = false,
        disableBackoffJob: Boolean = false,
        silenty400Error: Boolean = false
    ): Single<T> {
        // fromCallable builds the headers on every subscription, so a retry sends the token
        // stored in the meantime.
        val single = Single.fromCallable { execute(request) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Arguments are positional: ignore goes to flow, isCltToken to allowReauth, force to
        // toOpenAc, disableBackoffJob to throwAllErrors and silenty400Error to ignoreClient405.
        // Reordering them silently swaps behaviours.
        return errorHandler(single, request.responseType(), ignore, isCltToken, force,
            disableBackoffJob, silenty400Error)
    }

    private fun <T : ResponseHandler> execute(request: ApiRequest<T>): T {
        val api = apiInterface()
        val headers = RequestHeaders.buildHeaders(request.authorization)
        // GET sends queryItems, POST and PUT send httpBody or an empty body, and DELETE sends
        // neither. The when must stay exhaustive because its value is assigned.
        val call: Call<okhttp3.ResponseBody> = when (request.method) {
            BankPay.Method.get -> api.sendGetRequest<T>(request.path, request.queryItems() ?: emptyMap(), headers)
            BankPay.Method.post -> api.sendPostRequest<T>(request.path, headers, request.httpBody() ?: "")
            BankPay.Method.put -> api.sendPutRequest<T>(request.path, headers, request.httpBody() ?: "")
            BankPay.Method.delete -> api.sendDeleteRequest<T>(request.path, headers)
        }
        // InterruptedIOException is caught before its parent IOException, so timeouts are not
        // reported as bad connections.
        val response = try {
            call.execute()
        } catch (e: InterruptedIOException) {
            throw BankPay.ServerError.timeout
        } catch (e: IOException) {
            throw BankPay.ServerError.badConnection
        }
        if (!response.isSuccessful) {
            throw httpError(response.code(), response.message(), response.errorBody()?.string())
        }
        val body = response.body()?.string().orEmpty()
        return parse(request.responseType(), body)
    }

    /**
     * An empty body (204, or a call whose answer is ignored) reads as an empty JSON object.
     */
    private fun <T : ResponseHandler> parse(responseType: Class<T>, body: String): T {
        // A missing or blank body, such as a 204, is parsed as {}, so the response class must
        // accept an empty object or typemismatch is thrown.
        val json = if (body.isBlank()) "{}" else body
        // Any adapter exception and a null result both end as ServerError.typemismatch.
        val result = try {
            moshi.adapter(responseType).fromJson(json)
        } catch (e: Exception) {
            null
        } ?: throw BankPay.ServerError.typemismatch
        // setResponseDate receives the normalized JSON, not the raw body, so an empty body reaches
        // it as {}.
        result.setResponseDate(json.byteInputStream())
        return result
    }

    /**
     * An error body carrying an error code becomes a BankPayErrorResponseModel with the HTTP
     * status; other 5xx answers become ServerError.server, other 4xx ServerError.client.
     */
    private fun httpError(code: Int, message: String, errorBody: String?): Throwable {
        try {
            // JSONObject throws JSONException on an empty or non-object body, which falls through
            // to the status mapping.
            val json = JSONObject(errorBody ?: "")
            // optString gives an empty string when error is missing, and the detail counts only
            // when it is a JSON string, not JSON null.
            val errorName = json.optString("error")
            val detail = json.opt("error_detail_message") as? String
            // For example, a 400 with the body {"error_detail_message":"x"} becomes a
            // BankPayErrorResponseModel with detail x and httpStatus 400 instead of
            // ServerError.client(400).
            if (errorName.isNotEmpty() || detail != null) {
                // An error name that matches no rawValue gives a null error.
                val error = BankPay.Error.values().firstOrNull { it.rawValue == errorName }
                return BankPayErrorResponseModel(
                    error,
                    json.opt("error_description") as? String,
                    detail,
                    json.opt("error_parameter") as? String
                ).apply { httpStatus = code }
            }
        } catch (e: JSONException) {
            // Not a JSON error body: mapped by status below.
        }
        // For example, a 503 with a non-JSON body gives ServerError.server(503, message), and a
        // 3xx status reaching here gives unknown.
        return when (code) {
            in 500..599 -> BankPay.ServerError.server(code, message)
            in 400..499 -> BankPay.ServerError.client(code)
            else -> BankPay.ServerError.unknown
        }
    }
}

/*
 * Wraps the TrustDefender device profiler. init2 hands the library its configuration, profile2
 * starts one run and forwards the library's result, and profileDevice turns that callback into an
 * RxJava Single that always succeeds with a ProfileResult. The instance returned by
 * TMXProfiling.getInstance() is the shared state, so init2 must run before the first profile2. A
 * failed run is reported as data, which keeps callers on their success path and lets them decide
 * whether a session ID is usable.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import app.context.rootContext
import com.dalsalio.TrustDefender.TMXConfig
import com.dalsalio.TrustDefender.TMXProfiling
import com.dalsalio.TrustDefender.TMXProfilingHandle
import com.dalsalio.TrustDefender.TMXStatusCode
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.LogEventName

/**
 * Holds no state of its own apart from the library singleton it configures, and every member is
 * reachable without an instance.
 */
object DalsaLioProfiler {

    /**
     * equals and hashCode cover both sessionId and isSuccess, so two results match only when both
     * agree.
     */
    data class ProfileResult(val sessionId: String?, val isSuccess: Boolean)

    private const val orgId = "YOUR_TMX_ORG_ID"
    private const val fpServer = "h.online-metrix.net"

    /**
     * Every path through the profiling callback ends in exactly one onSuccess on single. A failed
     * profiling run arrives as a ProfileResult with isSuccess false, not through a separate
     * channel. Only TMX_OK produces isSuccess true. When allowNullResult is true, a failed run
     * carries a null session ID; when false, it carries the ID the result reports even though the
     * run failed.
     */
    fun profileDevice(allowNullResult: Boolean = true): Single<ProfileResult> {
        // Single.create is lazy: nothing is profiled until subscription, and each subscriber of
        // the same Single starts its own run.
        return Single.create<ProfileResult> { single ->
            // Each call starts a new profiling run. init2() is expected to have configured the
            // library before this.
            profile2 { profilingResult ->
                profilingResult.status?.let { result ->
                    when (result) {
                        TMXStatusCode.TMX_OK -> {
                            single.onSuccess(ProfileResult(profilingResult.sessionID, true))
                            return@profile2
                        }
                        else -> {
                            // Only a non-null status other than TMX_OK records the tmxProfiling
                            // event.
                            AnalyticsTracker.logEvent(LogEventName.tmxProfiling.rawValue)
                            single.onSuccess(ProfileResult(
                                if (allowNullResult) null else profilingResult.sessionID, false))
                            return@profile2
                        }
                    }
                }
                // A null status skips the analytics event, then reports failure with the same
                // session ID rule.
                single.onSuccess(ProfileResult(
                    if (allowNullResult) null else profilingResult.sessionID, false))
            }
        }
    }

    /**
     * The whole profiling run is bounded at 8 seconds. Location registration is switched on here.
     */
    fun init2() {
        val config = TMXConfig()
            // (REQUIRED) Organisation ID
            .setOrgId(orgId)
            // (REQUIRED) Enhanced fingerprint server
            .setFPServer(fpServer)
            // (REQUIRED) Application Context
            .setContext(rootContext)
            // (OPTIONAL) Set timeout for entire profiling
            .setProfileTimeout(Constants.TMX_PROFILE_TIMEOUT_SECOND, TimeUnit.SECONDS)
            // (OPTIONAL) Register for location services
            .setRegisterForLocationServices(true)
        TMXProfiling.getInstance().init(config)
    }

    /**
     * With a null callback the result is dropped, so nothing would ever reach single.
     */
    fun profile2(callback: ((TMXProfilingHandle.Result) -> Unit)?) {
        // The lambda adapts the library's callback to the Kotlin function type and passes the
        // result on unchanged.
        TMXProfiling.getInstance().profile { result -> callback?.invoke(result) }
    }
}

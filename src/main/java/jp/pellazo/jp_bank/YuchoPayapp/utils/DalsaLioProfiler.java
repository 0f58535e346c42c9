/*
 * Wraps device profiling from the TMXProfiling library so that each run yields a ProfileResult
 * through a k_2<ProfileResult>. init2 configures the shared TMXProfiling instance. profile2 starts
 * a run on that instance and hands its TMXProfilingHandle.Result to a callback through
 * invokeCallback. profileDevice builds its k_2 so that startProfiling runs with the emitter
 * single. That callback turns the result status into a ProfileResult for single, and
 * allowNullResult decides whether a failed run still reports its session id or reports null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils;

import app.context.RootContextKt;

import com.dalsalio.TrustDefender.TMXConfig;
import com.dalsalio.TrustDefender.TMXProfiling;
import com.dalsalio.TrustDefender.TMXProfilingHandle;
import com.dalsalio.TrustDefender.TMXStatusCode;

import e.a.k_2;
import e.a.l;

import java.util.concurrent.TimeUnit;

import jp.pellazo.jp_bank.YuchoPayapp.constants.LogEventName;

import kotlin.g0.d.n;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DalsaLioProfiler {

    /**
     * Pairs the session id reported for a profiling run with whether its status was TMX_OK;
     * sessionId is null when a failed run was reported with allowNullResult set.
     */
    public static final class ProfileResult {
        @Nullable
        private final String sessionId;
        private final boolean isSuccess;

        public ProfileResult(@Nullable String sessionId, boolean isSuccess) {
            this.sessionId = sessionId;
            this.isSuccess = isSuccess;
        }

        @Nullable
        public final String getSessionId() {
            return this.sessionId;
        }

        public final boolean isSuccess() {
            return this.isSuccess;
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Two results are equal when their sessionId values match under l.b and their flags
            // match.
            if (this == other) {
                return true;
            } else if (!(other instanceof ProfileResult)) {
                return false;
            } else {
                ProfileResult that = (ProfileResult)other;
                if (!kotlin.g0.d.l.b(this.sessionId, that.sessionId)) {
                    return false;
                } else {
                    return this.isSuccess == that.isSuccess;
                }
            }
        }

        @Override
        public int hashCode() {
            // A null sessionId hashes as 0, so a successful result with no session id hashes to 0
            // * 31 + 1 = 1.
            int hash = this.sessionId == null ? 0 : this.sessionId.hashCode();
            return hash * 31 + (this.isSuccess ? 1 : 0);
        }

        @NotNull
        @Override
        public String toString() {
            return "profileResult(sessionId=" + this.sessionId + ", isSuccess=" + this.isSuccess + ")";
        }
    }
    @NotNull
    public static final DalsaLioProfiler INSTANCE = new DalsaLioProfiler();

    /**
     * Both constants are read only by init2 when it builds the TMXConfig.
     */
    private static final String orgId = "YOUR_TMX_ORG_ID";
    private static final String fpServer = "h.online-metrix.net";

    private DalsaLioProfiler() {}

    // Applies the default allowNullResult = true when bit 0 of mask is set.
    public static k_2 profileDevice$default(DalsaLioProfiler profiler, boolean allowNullResult, int mask, Object unused) {
        // With mask 0 the caller's flag passes through unchanged, and the trailing Object argument
        // is never read.
        return profiler.profileDevice((mask & 1) != 0 ? true : allowNullResult);
    }

    @NotNull
    public final k_2<ProfileResult> profileDevice(final boolean allowNullResult) {
        // profileDevice itself starts nothing: k_2.c only receives a lambda, and each time that
        // lambda runs it starts a new profiling call with the emitter it is given.
        k_2 profiling = k_2.c(single -> startProfiling(allowNullResult, single));
        kotlin.g0.d.l.e(profiling, "create<profileResult?> { single ->\n            profiling { profilingResult ->\n                profilingResult.status?.let { result ->\n                    // 正常に終了した場合および、失敗したがNull結果を許容の場合、セッションIDをセットする\n                    // 異常終了時もセッションIDは取得できるが、後続処理でそのセッションIDを使うと unknown session になるため、異常時はnullでセット\n                    when (result) {\n                        TMXStatusCode.TMX_OK -> {\n                            single. onSuccess(profileResult(profilingResult.sessionID, true))\n                            return@profiling\n                        }\n                        else -> {\n                            FirebaseUtils.setLog(LogEventName.tmxProfiling.rawValue)\n                            single.onSuccess(profileResult(\n                                    if(allowNullResult) null else  profilingResult.sessionID, false))\n                            return@profiling\n                        }\n                    }\n                }\n                single.onSuccess(profileResult(\n                        if(allowNullResult) null else  profilingResult.sessionID, false))\n                return@profiling\n            }\n        }");
        return profiling;
    }

    /**
     * Builds the callback for one profiling run and starts the run through profile2; single
     * receives its result only from inside that callback.
     */
    private static final void startProfiling(boolean allowNullResult, final l single) {
        kotlin.g0.d.l.f(single, "single");
        final class ServerCall extends n implements kotlin.g0.c.l{

            @Override
            public Object invoke(Object p1){
                onProfilingResult(( TMXProfilingHandle.Result) p1);
                return  kotlin.z.a;
            }

            ServerCall() {
                super(1);
            }

            /**
             * TMX_OK yields the session id with success true. Any other non-null status logs the
             * tmxProfiling event and yields success false. A null status also yields false but
             * logs nothing. In both failure cases, allowNullResult true replaces the session id
             * with null.
             */
            final void onProfilingResult(TMXProfilingHandle.Result profilingResult) { kotlin.g0.d.l.f(profilingResult, "profilingResult"); TMXStatusCode status = profilingResult.getStatus(); String sessionId = null; if (status != null) {
                switch (status) {
                    case TMX_OK:
                        single.c(new ProfileResult(profilingResult.getSessionID(), true));
                        // Returning here keeps the fallback emission after the switch from sending
                        // a second result.
                        return;
                    default:
                        AnalyticsTracker.INSTANCE.logEvent(LogEventName.tmxProfiling.getRawValue());
                        l emitter = single;
                        String resultSessionId;
                        // sessionId is still null here, so allowNullResult true reports no session
                        // id.
                        if (allowNullResult) {
                            resultSessionId = sessionId;
                        } else {
                            resultSessionId = profilingResult.getSessionID();
                        }

                        emitter.c(new ProfileResult(resultSessionId, false));
                        return;
                }
            }

            // Reached only when status is null, because every switch branch returns.
            l fallbackEmitter = single;
            if (allowNullResult) {
                sessionId = null;
            } else {
                sessionId = profilingResult.getSessionID();
            }

            fallbackEmitter.c(new ProfileResult(sessionId, false));
            }
        }

        // The run uses the shared TMXProfiling instance that init2 configures.
        INSTANCE.profile2((kotlin.g0.c.l)(new ServerCall()));
    }

    private static final void invokeCallback(kotlin.g0.c.l callback, TMXProfilingHandle.Result result) {
        // A null callback makes the result be dropped without error.
        if(callback != null) {
            kotlin.g0.d.l.e(result, "result");
            callback.invoke(result);
        }

    }

    /**
     * Sets up the shared TMXProfiling instance with the organisation id, the fingerprint server,
     * the root activity as context, an 8 second limit for the whole profiling and location service
     * registration; profile2 runs on this instance.
     */
    public final void init2() { TMXConfig config = (TMXConfig)(new TMXConfig()).setOrgId(orgId).setFPServer(fpServer).setContext(RootContextKt.getRootActivity()).setProfileTimeout(8, TimeUnit.SECONDS).setRegisterForLocationServices(true); kotlin.g0.d.l.e(config, "TMXConfig()\n            // For more information about configure method please see kb.dalsalio.com\n            // (REQUIRED) Organisation ID\n            .setOrgId(ORG_ID)\n            // (REQUIRED) Enhanced fingerprint server\n            .setFPServer(FP_SERVER)\n            // (REQUIRED) Application Context\n            .setContext(rootContext)\n            // (OPTIONAL) Set timeout for entire profiling\n            .setProfileTimeout(TMX_PROFILE_TIMEOUT_SECOND, TimeUnit.SECONDS)\n            // (OPTIONAL) Register for location services\n            // Requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission\n            .setRegisterForLocationServices(true)"); TMXProfiling.getInstance().init(config); }

    /**
     * Each call starts one profiling run and forwards its result to callback through
     * invokeCallback.
     */
    public final void profile2(final kotlin.g0.c.l<? super TMXProfilingHandle.Result, kotlin.z> callback) { TMXProfiling.getInstance().profile(result -> DalsaLioProfiler.invokeCallback(callback, result)); }
}

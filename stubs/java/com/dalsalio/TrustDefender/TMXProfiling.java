// Stand-in for the ThreatMetrix SDK's entry point (see TMXConfig.java): a profiling run answers with a new
// session id, TMX_OK once init has been given an org id, TMX_NotYet before.
package com.dalsalio.TrustDefender;

import java.util.UUID;

public class TMXProfiling {
    private static final TMXProfiling instance = new TMXProfiling();
    private TMXConfig config;
    private boolean locationPaused;

    public static TMXProfiling getInstance() { return instance; }

    public void init(TMXConfig config) { this.config = config; }

    /**
     * Unlike the real SDK, which profiles the device, this stub completes at once with a random
     * id.
     */
    public TMXProfilingHandle profile(TMXEndNotifier notifier) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        boolean ready = config != null && config.orgId != null;
        notifier.complete(new TMXProfilingHandle.Result(sessionId, ready ? TMXStatusCode.TMX_OK : TMXStatusCode.TMX_NotYet));
        return new TMXProfilingHandle();
    }

    public void pauseLocationServices(boolean pause) { locationPaused = pause; }
}

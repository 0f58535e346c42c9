// Stand-in for the ThreatMetrix (TrustDefender) device-profiling SDK, which no registry serves: only the
// members the app calls. Profiling itself is the outside service's part; the stand-in issues a session id.
package com.dalsalio.TrustDefender;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class TMXConfig {
    String orgId;
    String fpServer;
    Context context;
    long timeoutMillis;
    boolean registerForLocationServices;

    public TMXConfig setOrgId(String orgId) { this.orgId = orgId; return this; }

    public TMXConfig setFPServer(String fpServer) { this.fpServer = fpServer; return this; }

    public TMXConfig setContext(Context context) { this.context = context; return this; }

    public TMXConfig setProfileTimeout(int timeout, TimeUnit unit) { this.timeoutMillis = unit.toMillis(timeout); return this; }

    public TMXConfig setRegisterForLocationServices(boolean register) { this.registerForLocationServices = register; return this; }
}

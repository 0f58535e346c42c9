// Stand-in for the ThreatMetrix SDK's completion callback (see TMXConfig.java).
package com.dalsalio.TrustDefender;

public interface TMXEndNotifier {
    void complete(TMXProfilingHandle.Result result);
}

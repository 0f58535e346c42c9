// Stand-in for the ThreatMetrix SDK's status codes (see TMXConfig.java).
package com.dalsalio.TrustDefender;

public enum TMXStatusCode {
    TMX_OK,
    TMX_NotYet,
    TMX_Internal_Error
}

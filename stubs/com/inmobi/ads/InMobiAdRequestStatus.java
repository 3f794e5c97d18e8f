// Stand-in for the InMobi ads SDK: why an ad request failed. The stand-in only ever has no fill.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    public enum StatusCode { NO_FILL }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return "Ad request successful but no ad served.";
    }
}

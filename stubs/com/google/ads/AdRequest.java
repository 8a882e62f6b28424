package com.google.ads;

// Stand-in for the legacy AdMob SDK: a request for one ad, and why one could fail.
public class AdRequest {
    /**
     * AdMob also has other codes, such as NETWORK_ERROR; only NO_FILL exists here.
     */
    public enum ErrorCode { NO_FILL }
}

/*
 * Immutable holder of the host's app id; it makes no check here on null or empty values.
 */
package com.brilavan.ad.common;

/**
 * The app id that the host gives for starting the SDK.
 */
public class SdkInfo {
    private final String appId;

    public SdkInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

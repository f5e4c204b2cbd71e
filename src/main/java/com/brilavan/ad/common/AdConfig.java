/*
 * Holds one ad request's string params and tracks its Status as the agents call the lifecycle
 * methods. Each call logs its name with the type, id and status, and most also report an AdEvent
 * through reportEvent. The constructor registers the config in AdContext by id, so the id must be
 * in the map beforehand, and a later change to it is not registered again. A load moves status
 * from NONE to LOADED or LOAD_FAIL, a show to OPENING, then OPENED or OPEN_FAIL, and setClosed to
 * CLOSED. onShow, onClick and onFinished only log or report.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeAd;
import com.brilavan.core.common.utils.Logger;

import java.util.HashMap;

/**
 * One ad request: its params, its status and the events it reports. Each config is kept by id in
 * AdContext so it can be found again.
 */
public class AdConfig {
    private static final String TAG = "AdConfig";

    public enum AdEvent {
        LOADFAIL, LOADDATAFAIL, LOADDATA, LOADSUCC, SELFSHOW, SHOW, CLICKED, CLOSE
    }

    public enum Status {
        NONE, LOADED, LOAD_FAIL, OPENING, OPENED, OPEN_FAIL, CLOSED
    }

    public interface DestroyListener {
        void onDestroy();
    }

    /**
     * The caller's map itself is kept, so setValue writes into it and the caller sees the change.
     */
    private final HashMap<String, String> params;
    private Status status = Status.NONE;
    private NativeAd nativeData;
    private DestroyListener destroyListener;

    public AdConfig(HashMap<String, String> params) {
        this.params = params;
        // Keyed by getId(), which is 0 when id is absent or not a number, so such configs share
        // key 0 and the latest wins.
        AdContext.getInstance().putAdParam(this);
    }

    /**
     * Only logs here: the agent, event and code go to Logger.
     */
    public static void reportEvent(String agent, AdEvent event, String code) {
        Logger.i(TAG, "reportEvent agent=" + agent + " event=" + event + " code=" + code);
    }

    /** The param's value, or "" when it is absent. */
    public String getValue(String key) {
        String value = params.get(key);
        // A key mapped to null also gives "", so callers never see null.
        return value == null ? "" : value;
    }

    public void setValue(String key, String value) {
        params.put(key, value);
    }

    /** The param as an int, or 0 when it is absent or not a number. */
    public int getInt(String key) {
        try {
            // trim lets " 20 " parse to 20; "20px", "" and out-of-range values such as
            // "3000000000" throw NumberFormatException and give 0.
            return Integer.parseInt(getValue(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getId() {
        return getInt("id");
    }

    public String getType() {
        return getValue("type");
    }

    public String getCode() {
        return getValue("code");
    }

    public String getAppId() {
        return getValue("appid");
    }

    public String getOpenType() {
        return getValue("openType");
    }

    public int getSizeType() {
        return getInt("sizeType");
    }

    public int getSubStyle() {
        return getInt("subStyle");
    }

    public String getPlatform() {
        return getValue("platform");
    }

    public String getAdName() {
        return getValue("adName");
    }

    public String getPositionName() {
        return getValue("positionName");
    }

    public Status getStatus() {
        return status;
    }

    public NativeAd getNativeData() {
        return nativeData;
    }

    public void setDestroyListener(DestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    private void event(String name, AdEvent adEvent) {
        // The setters change status before calling this, so the log shows the new status.
        Logger.i(TAG, name + " type=" + getType() + " id=" + getId() + " status=" + status);
        // A null event means log only, with nothing reported.
        if (adEvent != null) {
            // The agent comes from the adAgentName param, and is "" when that is absent.
            reportEvent(getValue("adAgentName"), adEvent, getCode());
        }
    }

    public void setLoadSuccess() {
        status = Status.LOADED;
        event("setLoadSuccess", AdEvent.LOADSUCC);
    }

    /**
     * Like setLoadSuccess, but it also keeps the NativeAd for the views and reports LOADDATA
     * instead of LOADSUCC.
     */
    public void setNativeDataLoadSuccess(NativeAd nativeAd) {
        this.nativeData = nativeAd;
        status = Status.LOADED;
        event("setNativeDataLoadSuccess", AdEvent.LOADDATA);
    }

    public void onLoaded() {
        event("onLoaded", null);
    }

    public void reportError(String code, String msg) {
        // The short form leaves the SDK code and message empty.
        reportError(code, msg, "", "");
    }

    public void reportError(String code, String msg, String sdkCode, String sdkMsg) {
        status = Status.LOAD_FAIL;
        event("reportError code=" + code + " msg=" + msg + " sdkCode=" + sdkCode + " sdkMsg=" + sdkMsg, AdEvent.LOADFAIL);
    }

    public void onShowRequested() {
        event("onShowRequested", null);
    }

    public void markShowing() {
        status = Status.OPENING;
        event("markShowing", null);
    }

    public void onShow() {
        event("onShow", AdEvent.SELFSHOW);
    }

    public void onOpenSuccess() {
        status = Status.OPENED;
        event("onOpenSuccess", AdEvent.SHOW);
    }

    public void onOpenFail(String code, String msg, String sdkCode, String sdkMsg) {
        status = Status.OPEN_FAIL;
        // OPEN_FAIL is logged, but no event is reported for it.
        event("onOpenFail code=" + code + " msg=" + msg + " sdkCode=" + sdkCode + " sdkMsg=" + sdkMsg, null);
    }

    public void onClick() {
        event("onClick", AdEvent.CLICKED);
    }

    /** Closes once: a second call changes nothing. Runs the destroy listener, if one is set. */
    public void setClosed() {
        // Any later status change, such as markShowing, re-arms this guard, so the CLOSE event and
        // the destroy listener can run again.
        if (status == Status.CLOSED) {
            return;
        }
        status = Status.CLOSED;
        event("setClosed", AdEvent.CLOSE);
        if (destroyListener != null) {
            destroyListener.onDestroy();
        }
    }

    public void onFinished() {
        event("onFinished", null);
    }

    @Override
    public String toString() {
        // Prints the params map, such as AdConfig{id=1, type=banner, code=banner-code}, in HashMap
        // order, which is not fixed.
        return "AdConfig" + params;
    }
}

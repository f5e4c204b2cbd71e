/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.ad.video;

public interface VideoAdListener {
    void onAdFailed(String msg);

    void onAdLoad();

    void onFrequency();

    void onNetError(String errorMsg);

    void onRequestLimit();

    void onRewardVerify();

    void onVideoCached();

    void onVideoClose(int position);

    void onVideoCloseAfterComplete();

    void onVideoCompletion();

    void onVideoError(String errorMsg);

    void onVideoStart();
}

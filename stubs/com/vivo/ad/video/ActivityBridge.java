/*
 * Stand-in for the vivo ad SDK (not the real SDK): plain placeholder ads that let the adapter run.
 */
package com.vivo.ad.video;

public interface ActivityBridge {
    boolean onBackPressed();

    void onPause();

    void onResume();
}

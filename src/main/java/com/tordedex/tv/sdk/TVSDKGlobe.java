/*
 * Null until onNewIntent is first called; each call replaces the earlier intent instead of keeping
 * a list.
 */
package com.tordedex.tv.sdk;

import android.content.Intent;

/**
 * Keeps the newest intent that reached the game's activity, for the SDK.
 */
public class TVSDKGlobe {
    public static Intent intent;

    public static void onNewIntent(Intent newIntent) {
        intent = newIntent;
    }
}

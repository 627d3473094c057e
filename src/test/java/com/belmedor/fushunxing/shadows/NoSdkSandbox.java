/*
 * Shadows SdkSandboxActivityAuthority on SDK 34 and above so that every launched activity is
 * treated as ordinary, never as an SDK-sandbox activity.
 */
package com.belmedor.fushunxing.shadows;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** performLaunchActivity (SDK 34+) asks the package manager about SDK sandboxes; Robolectric's stub throws. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}

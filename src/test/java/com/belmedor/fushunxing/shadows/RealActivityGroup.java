package com.belmedor.fushunxing.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces ShadowActivityGroup: real getCurrentActivity() via LocalActivityManager. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}

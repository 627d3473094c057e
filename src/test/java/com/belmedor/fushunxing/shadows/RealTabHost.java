package com.belmedor.fushunxing.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ShadowTabHost: no @Implementation, so TabHost runs its real code. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

package com.belmedor.fushunxing.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabHost.ShadowTabSpec: real TabSpec (real IntentContentStrategy). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

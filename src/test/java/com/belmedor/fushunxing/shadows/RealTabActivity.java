package com.belmedor.fushunxing.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabActivity: real getTabHost() (the TabHost from the layout). */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}

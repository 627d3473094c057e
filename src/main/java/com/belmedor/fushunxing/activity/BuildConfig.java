package com.belmedor.fushunxing.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

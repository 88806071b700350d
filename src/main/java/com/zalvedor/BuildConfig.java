package com.zalvedor;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}

package com.obbenex.paytrenmessenger;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}

package com.norlania.rog.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.torrovan.groupmap.sipa;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

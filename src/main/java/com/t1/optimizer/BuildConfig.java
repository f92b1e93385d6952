package com.t1.optimizer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

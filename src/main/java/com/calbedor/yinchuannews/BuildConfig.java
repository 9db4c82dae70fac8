package com.calbedor.yinchuannews;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

package com.tellaza.ecohatchery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

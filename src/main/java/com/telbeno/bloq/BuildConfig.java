package com.telbeno.bloq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

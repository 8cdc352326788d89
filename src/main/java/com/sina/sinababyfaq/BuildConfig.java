package com.sina.sinababyfaq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.mellano.SwordsmanDL;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.rentemex.mrblack2jixianzhuiji.a360;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}

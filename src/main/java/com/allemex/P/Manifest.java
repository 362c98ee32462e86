package com.allemex.P;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the app manifest; change the declaration there, not here.
         */
        public static final String JPUSH_MESSAGE="com.allemex.P.permission.JPUSH_MESSAGE";
    }
}

package com.almeto.model;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name strings this app declares, for use in permission checks.
     */
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        public static final String model="getui.permission.GetuiService.com.androiddev.model";
    }
}

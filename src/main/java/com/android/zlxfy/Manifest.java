/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.android.zlxfy;

public final class Manifest {
    public static final class permission {
    	 //自定义权限
        public static final String JPUSH_MESSAGE = "com.android.zlxfy.permission.JPUSH_MESSAGE";
    }
}

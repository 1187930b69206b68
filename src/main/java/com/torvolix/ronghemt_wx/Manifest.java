/*
 * Holds one custom permission name as a string constant.
 */
package com.torvolix.ronghemt_wx;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.torvolix.ronghemt_wx.permission.MIPUSH_RECEIVE";
    }
}

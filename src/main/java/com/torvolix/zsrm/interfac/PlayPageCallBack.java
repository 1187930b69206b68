/*
 * Callback telling the implementer whether the current page should autoplay.
 */
package com.torvolix.zsrm.interfac;

public interface PlayPageCallBack {
    void isPlayPage(boolean isPlay);
}

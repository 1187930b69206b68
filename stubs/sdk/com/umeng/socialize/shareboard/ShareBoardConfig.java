// Stand-in for the share SDK's ShareBoardConfig (com.umeng.socialize.shareboard): board styling.
// The stand-in board is a plain dialog and ignores it. Not the real SDK.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public void setIndicatorColor(int normalColor, int selectedColor) {
    }
}

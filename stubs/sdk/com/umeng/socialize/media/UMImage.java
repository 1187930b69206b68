// Stand-in for the share SDK's UMImage (com.umeng.socialize.media): the picture of a share. The
// stand-in share board does not show it. Not the real SDK.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String imageUrl) {
    }
}

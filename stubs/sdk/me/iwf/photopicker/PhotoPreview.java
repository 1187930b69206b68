// Stand-in for the PhotoPicker library's PhotoPreview (me.iwf.photopicker): only its request
// code, which BaoliaoActivity accepts in onActivityResult. Not the real library.
package me.iwf.photopicker;

public class PhotoPreview {
    public static final int REQUEST_CODE = 666;
}

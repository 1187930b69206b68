package com.torvolix.zsrm;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** What the comment tests do on screen: the bottom input box (CommentUtil) and list rows. */
final class CommentBox {
    private CommentBox() {
    }

    /** Types into the input box the app just opened and taps its 发布. */
    static void publish(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup bar = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText(text);
        View send = bar.getChildAt(1);
        assertTrue(send.isClickable());
        assertTrue(send.performClick());
    }

    /** The row the list shows at the position, laid out as on a phone screen. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }
}

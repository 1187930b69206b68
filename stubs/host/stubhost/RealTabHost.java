/*
 * Part of the Robolectric host, not of the app: Robolectric's own TabHost and TabSpec shadows keep added tabs
 * to itself instead of putting their indicators in the TabWidget, as Android does. These empty
 * shadows take their place, so both run Android's real code.
 */
package stubhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

/*
 * Stand-in for the device the app is installed on, for the tests and the start command under
 * Robolectric: not part of the app. Before the app's own MyApplication starts, it gives the
 * package the signing certificate an installed app has, grants the permissions a user grants at
 * install, and starts the stand-in backend that the proxy settings point every request at.
 */
package stubhost;

import android.Manifest;
import android.content.pm.Signature;

import com.torvolix.zsrm.app.MyApplication;

import org.robolectric.Shadows;

import stubserver.StubServer;

public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        StubServer.start();
        Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature(getPackageName().getBytes())};
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onCreate();
    }
}

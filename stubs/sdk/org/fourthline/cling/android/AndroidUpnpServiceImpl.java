// Stand-in for Cling's Android UPnP service: no network. Started, it takes its configuration from
// createConfiguration(), which a subclass overrides; the device that casting finds is
// cast.CastRenderer.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.fourthline.cling.UpnpServiceConfiguration;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpServiceConfiguration configuration;

    @Override
    public void onCreate() {
        super.onCreate();
        configuration = createConfiguration();
    }

    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

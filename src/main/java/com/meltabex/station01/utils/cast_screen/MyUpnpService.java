/*
 * Cling Android UPnP service whose configuration pins the stream listener to port 7000 and limits
 * discovery to devices exposing the AVTransport service.
 */
package com.meltabex.station01.utils.cast_screen;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class MyUpnpService extends AndroidUpnpServiceImpl {

    @Override
    public UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration() {
            @Override
            public int getStreamListenPort() {
                // A fixed port, so the stream server listens on 7000 on every start.
                return 7000;
            }

            //声明我们需要的类型，我们这里只要AVTransport类型的设备
            @Override
            public ServiceType[] getExclusiveServiceTypes() {
                return new ServiceType[]{new UDAServiceType("AVTransport")};
            }
        };
    }

}

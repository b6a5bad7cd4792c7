package com.meltabex.station01.utils.cast_screen;

import n.c.a.c_2;
import n.c.a.e.d_2;
import n.c.a.h.s.t;
import n.c.a.h.s.z;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class MyUpnpService extends AndroidUpnpServiceImpl {

    @Override
    public c_2 a() {
        // Each call returns a new anonymous instance, and only the two methods below differ from
        // the base.
        return new d_2() {
            @Override
            public int c() {
                return 7000;
            }

            //声明我们需要的类型，我们这里只要AVTransport类型的设备
            @Override
            public t[] f() {
                return new t[]{new z("AVTransport")};
            }
        };
    }

}

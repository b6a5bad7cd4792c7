// Stand-in for Cling's service type of the UPnP forum's own namespace (AVTransport, ...).
package org.fourthline.cling.model.types;

public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        super("schemas-upnp-org", type);
    }
}

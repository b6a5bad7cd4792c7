// Stand-in for Cling's UPnP service configuration (the registry does not serve Cling): only what
// the app's MyUpnpService sets, the port that it listens on and the service types it looks for.
package org.fourthline.cling;

import org.fourthline.cling.model.types.ServiceType;

public interface UpnpServiceConfiguration {

    int getStreamListenPort();

    /** The only service types that the search keeps; none means all. */
    ServiceType[] getExclusiveServiceTypes();
}

// Stand-in for Cling's UPnP service type: a namespace and a type name.
package org.fourthline.cling.model.types;

public class ServiceType {

    private final String namespace;
    private final String type;

    public ServiceType(String namespace, String type) {
        this.namespace = namespace;
        this.type = type;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":1";
    }
}

package support;

import java.net.InetAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's InetAddresses.isNumericAddress parses IP literals only; Robolectric's resolves host
 * names (ShadowInetAddressUtils uses InetAddress.getByName), so "localhost" counts as numeric there.
 * The OSS SDK asks it to choose its URL form: with a name it uploads to http://<name>:<port>/<key>,
 * the form the stand-in's ali/token endpoint leads to.
 */
@Implements(android.net.InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        if (!address.matches("\\d{1,3}(\\.\\d{1,3}){3}") && !address.contains(":")) {
            return false;
        }
        try {
            InetAddress.getByName(address);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

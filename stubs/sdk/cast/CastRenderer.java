// Stand-in for a screen device on the local network (a DLNA/UPnP media renderer with AVTransport,
// which the app finds through Cling): no network, no decoder. Discovery finds this one device; it
// keeps the address it was told to play and whether it plays.
package cast;

import java.util.Collections;
import java.util.List;

public final class CastRenderer {

    /** The one renderer on the network. */
    public static final CastRenderer DEVICE = new CastRenderer("客厅电视");

    public final String name;
    private String uri;
    private boolean playing;

    private CastRenderer(String name) {
        this.name = name;
    }

    /** The renderers that a search for AVTransport devices finds. */
    public static List<CastRenderer> discover() {
        return Collections.singletonList(DEVICE);
    }

    /** SetAVTransportURI, then Play. */
    public synchronized void play(String uri) {
        this.uri = uri;
        playing = uri != null;
    }

    /** Stop. */
    public synchronized void stop() {
        playing = false;
    }

    public synchronized String uri() {
        return uri;
    }

    public synchronized boolean playing() {
        return playing;
    }
}

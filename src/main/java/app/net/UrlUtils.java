package app.net;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UrlUtils {
    public static final UrlUtils.Companion Companion = new Companion(null);
    
    public static final class Companion {

        public Companion() {
        }
        
        /**
         * Case-insensitive prefix test. The length check stops substring from throwing on strings
         * shorter than the prefix.
         */
        public final boolean isHttpUrl(String url) {
            if (url != null && url.length() > 6) {
                String prefix = url.substring(0, 7);
                if (prefix.equalsIgnoreCase("http://")) {
                    return true;
                }
            }
            return false;
        }
        
        public final boolean isHttpsUrl(String url) {
            if (url != null && url.length() > 7) {
                String prefix = url.substring(0, 8);
                if (prefix.equalsIgnoreCase("https://")) {
                    return true;
                }
            }
            return false;
        }
        
        public final boolean isWebUrl(String url) {
            return url != null && url.length() != 0 && (isHttpUrl(url) || isHttpsUrl(url));
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The same test as Companion.isWebUrl, for Kotlin callers: Kotlin reads UrlUtils.Companion
     * as the nested class, not this Java class's static field.
     */
    public static boolean isWebUrl(String url) {
        return Companion.isWebUrl(url);
    }
}

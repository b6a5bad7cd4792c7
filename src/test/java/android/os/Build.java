package android.os;

/**
 * Seen by the host JVM's own class loader only (Robolectric's sandbox loads android-all's Build).
 * There android-all's Build can't start, as it reads system properties natively, and RxJava asks
 * it for the API level (greenDAO's rx queries); 0 says "not Android", as where there is no Build.
 */
public final class Build {
    public static final class VERSION {
        public static int SDK_INT = 0;
    }
}

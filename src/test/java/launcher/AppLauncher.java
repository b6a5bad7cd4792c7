package launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;

/**
 * Starts the stand-in backend and opens the app from its launcher under Robolectric, then runs the
 * steps given in -Dsteps, separated by ';': "tap:<text>" or "tap:@id/<id>", "type:@id/<id>=<text>",
 * "back", "wait:<ms>". Prints each screen as it goes. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() {
        AppDriver app = new AppDriver();
        try {
            app.launch();
            System.out.println("== start\n" + app.describe());
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                if (step.startsWith("tap:")) {
                    app.tap(step.substring(4));
                } else if (step.startsWith("type:")) {
                    String[] parts = step.substring(5).split("=", 2);
                    app.type(parts[0], parts[1]);
                } else if (step.equals("back")) {
                    app.back();
                } else if (step.startsWith("wait:")) {
                    app.idleUntil(() -> false, Long.parseLong(step.substring(5)));
                } else {
                    throw new IllegalArgumentException("unknown step: " + step);
                }
                System.out.println("== " + step + "\n" + app.describe());
            }
        } finally {
            app.stop();
        }
    }
}

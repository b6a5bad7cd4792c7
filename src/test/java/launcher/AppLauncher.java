package launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;

/**
 * Starts the stand-in backend and opens the app from its launcher under Robolectric, then runs the
 * steps given in -Dsteps, separated by ';': "tap:<text>" or "tap:@id/<id>", "type:@id/<id>=<text>",
 * "back", "wait:<ms>". In typed text, ${captcha} stands for the code that the last captcha image shows
 * and ${sms:<phone>} for the last SMS code sent to that phone, as the user would read them.
 * Prints each screen as it goes. Not a test: the README's start command runs it.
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
                    String text = parts[1].replace("${captcha}", String.valueOf(app.server.state().lastCaptchaCode));
                    java.util.regex.Matcher sms = java.util.regex.Pattern.compile("\\$\\{sms:(\\w+)}").matcher(text);
                    text = sms.find() ? sms.replaceAll(String.valueOf(app.server.state().smsCodes.get(sms.group(1)))) : text;
                    app.type(parts[0], text);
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

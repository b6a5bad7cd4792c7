package launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;

/**
 * Starts the stand-in backend and opens the app from its launcher under Robolectric, then runs the
 * steps given in -Dsteps, separated by ';': "tap:<text>", "tap:@id/<id>" or "tap:@drawable/<name>" (an
 * icon), "type:@id/<id>=<text>",
 * "back", "wait:<ms>" (background work runs and the device's clock moves on that long),
 * "longtap:<text>", "hold:<text>=<ms>" (press and hold), "grant:<permission>"
 * (android.permission.<name>, as the user allows it), "restart" (the app is closed and opened again), "open" (the app is opened from its launcher, its process kept; one sent home comes back where it was), "home" (the home key: the app goes to the background, its screens kept), "watched:<ms>" (the user has watched videos that long;
 * the app reads it at its start).
 * In typed text, ${captcha} stands for the code that the last captcha image shows and ${sms:<phone>}
 * for the last SMS code sent to that phone, as the user would read them. A second user acts through
 * the stand-in: "user:<phone>=<password>,<nickname>" signs them up, "friends:<phone>,<phone>" makes
 * two users friends, "say:<phone>><phone>=<type>,<content>[,<remark>]" sends a message as the first
 * (type txt, voice, img ...; a voice message's remark is its seconds). The stand-in's state:
 * "set:<field>=<value>" or "set:<phone>.<field>=<value>" sets a field of State or of that user
 * (e.g. set:domainReplace=true, set:13800138000.clear_msg=1), "object:<path>" stores a small object
 * that the stand-in serves at that path, "apply:<phone>><phone>" makes a friend request. ${api}
 * stands for the stand-in's URL in any step.
 * "gsay:<phone>><group name>=<type>,<content>[,<remark>]" sends one to a group as its member, and
 * "join:<phone>><group name>" asks to join a group, as the app's join does.
 * "roomsay:<phone>><room_id>=<text>" has that user say text in a live room, as the app's send does.
 * "status:<tournament_id>=<json>" pushes a live event (with "text" or "content") or changed stats of a match.
 * "odds:<tournament_id>=<asia|eu|bs>,<company_id>,<home>,<middle>,<away>" changes a company's odds (pushed).
 * "apply:<phone>><phone>=<message>" makes a friend request with its message, and
 * "agree:<phone>><phone>" has the first user agree to the second's request, as the app's agree does.
 * "group:<phone>=<group name>" has that user create a group of their own, and
 * "set:<group name>.<field>=<value>" sets a field of that group (agree_join=1: joins wait for approval).
 * "pclogin:<code>" has a desktop client show the login code "01pclogin:<code>". ${gid:<group name>}
 * stands for that group's id in any step. "search:@id/<id>" presses the keyboard's search key in a
 * field, "send:@id/<id>" its send key (a chat's field with Enter to send),
 * "push:<JSON>" taps a push notification with those extras (n_extras) ("push:splash=<JSON>": one that opens the app through its launcher), "draw:@id/<id>=<cell>,<cell>,..." draws a pattern across a 3 x 3 pattern view (cells 0-8, row by row), and "qr:<text>" picks a picture of a QR code of that text in the picture picker the
 * app opened (as in "扫一扫" then "相册"), and "album:<file name>" picks that picture of the gallery there.
 * "camera:<text>" puts a QR code of that text before the scan screen's camera (Robolectric's stand-in).
 * "score:<tournament_id>=<home>:<away>[,<minute>]" has the stand-in push a score change of that match on the match socket.
 * "share:<MIME type>=<text or file path>" shares into the app from another app (text for text/plain, else that file);
 * "pick:<file path>" is the file that the user then picks in the system file picker (a stand-in);
 * "gallery:<file path>[,<file path>...]" puts pictures into the device's gallery, as the camera would;
 * "call:<phone>><phone>" places a voice call from the first user to the second, as the app's call does.
 * A target may end in "#n": the n-th visible view with that text, id or icon (tap:@id/viewCheck#2).
 * "swipe:<target>=up|down" swipes over a view: up scrolls a list on towards its end, down back towards its start.
 * "news:<category id>" shows that news category over the current screen, as a host of it would.
 * "start:<activity class>" has the current screen start that activity with a plain Intent (one that nothing in the app opens).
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
                step = step.trim().replace("${api}", app.server.apiUrl());
                java.util.regex.Matcher gid = java.util.regex.Pattern.compile("\\$\\{gid:([^}]*)}").matcher(step);
                step = gid.find() ? gid.replaceAll(app.server.state().groupByName(gid.group(1)).gid) : step;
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
                } else if (step.startsWith("search:")) {
                    app.search(step.substring(7));
                } else if (step.startsWith("send:")) {
                    app.send(step.substring(5));
                } else if (step.startsWith("push:splash=")) {
                    app.pushThroughSplash(step.substring(12));
                } else if (step.startsWith("push:")) {
                    app.pushClick(step.substring(5));
                } else if (step.startsWith("draw:")) {
                    String[] parts = step.substring(5).split("=", 2);
                    app.draw(parts[0], java.util.Arrays.stream(parts[1].split(",")).mapToInt(Integer::parseInt).toArray());
                } else if (step.startsWith("watched:")) {
                    app.watchedVideo(Long.parseLong(step.substring(8)));
                } else if (step.equals("back")) {
                    app.back();
                } else if (step.startsWith("wait:")) {
                    app.elapse(Long.parseLong(step.substring(5)));
                    app.idleUntil(() -> false, Long.parseLong(step.substring(5)));
                } else if (step.startsWith("qr:")) {
                    app.pickQrCode(step.substring(3));
                } else if (step.startsWith("camera:")) {
                    app.cameraSees(step.substring(7));
                } else if (step.startsWith("album:")) {
                    app.pickFromGallery(step.substring(6));
                } else if (step.startsWith("longtap:")) {
                    app.longTap(step.substring(8));
                } else if (step.startsWith("hold:")) {
                    String[] parts = step.substring(5).split("=", 2);
                    app.hold(parts[0], Long.parseLong(parts[1]));
                } else if (step.startsWith("grant:")) {
                    app.grant("android.permission." + step.substring(6));
                } else if (step.startsWith("roomsay:")) {
                    String[] parts = step.substring(8).split("=", 2);
                    String[] who = parts[0].split(">", 2);
                    app.server.sayInRoom(app.server.state().userByPhone(who[0]), who[1], parts[1]);
                    app.idle();
                } else if (step.startsWith("odds:")) {
                    String[] parts = step.substring(5).split("=", 2);
                    String[] odds = parts[1].split(",");
                    app.server.pushOdds(parts[0], odds[0], Long.parseLong(odds[1]), odds[2], odds[3], odds[4]);
                    app.idle();
                } else if (step.startsWith("status:")) {
                    String[] parts = step.substring(7).split("=", 2);
                    app.server.pushStatus(parts[0], parts[1]);
                    app.idle();
                } else if (step.equals("open")) {
                    app.launch();
                } else if (step.equals("home")) {
                    app.home();
                } else if (step.equals("restart")) {
                    app.close();
                    app.launch();
                } else if (step.startsWith("user:")) {
                    String[] parts = step.substring(5).split("[=,]", 3);
                    app.server.state().addUser(parts[0], parts[1]).nickname = parts[2];
                } else if (step.startsWith("friends:")) {
                    String[] phones = step.substring(8).split(",");
                    app.server.state().makeFriends(app.server.state().userByPhone(phones[0]), app.server.state().userByPhone(phones[1]));
                } else if (step.startsWith("say:")) {
                    String[] parts = step.substring(4).split("=", 2);
                    String[] who = parts[0].split(">");
                    String[] message = parts[1].split(",", 3);
                    app.server.sendAs(app.server.state().userByPhone(who[0]), app.server.state().userByPhone(who[1]),
                            message[0], message[1], message.length > 2 ? message[2] : null);
                    app.idle();
                } else if (step.startsWith("set:")) {
                    String[] parts = step.substring(4).split("=", 2);
                    int dot = parts[0].lastIndexOf('.');
                    Object target = dot < 0 ? app.server.state() : app.server.state().userByPhone(parts[0].substring(0, dot));
                    target = target != null ? target : app.server.state().groupByName(parts[0].substring(0, dot));
                    try {
                        java.lang.reflect.Field field = target.getClass().getField(parts[0].substring(dot + 1));
                        Class<?> type = field.getType();
                        field.set(target, type == int.class ? (Object) Integer.valueOf(parts[1])
                                : type == boolean.class ? (Object) Boolean.valueOf(parts[1]) : parts[1]);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("unknown field: " + step, e);
                    }
                } else if (step.startsWith("object:")) {
                    app.server.state().objects.put(step.substring(7), step.getBytes());
                } else if (step.startsWith("apply:")) {
                    String[] parts = step.substring(6).split("=", 2);
                    String[] phones = parts[0].split(">");
                    standin.State.Apply apply = new standin.State.Apply();
                    apply.from = app.server.state().userByPhone(phones[0]).uid;
                    apply.to = app.server.state().userByPhone(phones[1]).uid;
                    apply.message = parts.length > 1 ? parts[1] : "";
                    app.server.state().applies.add(apply);
                } else if (step.startsWith("agree:")) {
                    String[] phones = step.substring(6).split(">");
                    app.server.agreeAs(app.server.state().userByPhone(phones[0]), app.server.state().userByPhone(phones[1]));
                    app.idle();
                } else if (step.startsWith("group:")) {
                    String[] parts = step.substring(6).split("=", 2);
                    app.server.state().addGroup(app.server.state().userByPhone(parts[0]), parts[1]);
                } else if (step.startsWith("pclogin:")) {
                    standin.State.PcLogin login = new standin.State.PcLogin();
                    login.code = step.substring(8);
                    app.server.state().pcLogins.add(login);
                } else if (step.startsWith("gsay:")) {
                    String[] parts = step.substring(5).split("=", 2);
                    String[] who = parts[0].split(">", 2);
                    String[] message = parts[1].split(",", 3);
                    app.server.sendToGroup(app.server.state().userByPhone(who[0]), app.server.state().groupByName(who[1]),
                            message[0], message[1], message.length > 2 ? message[2] : null);
                    app.idle();
                } else if (step.startsWith("join:")) {
                    String[] who = step.substring(5).split(">", 2);
                    app.server.askToJoin(app.server.state().userByPhone(who[0]), app.server.state().groupByName(who[1]));
                } else if (step.startsWith("call:")) {
                    String[] who = step.substring(5).split(">", 2);
                    app.server.callAs(app.server.state().userByPhone(who[0]), app.server.state().userByPhone(who[1]));
                    app.idle();
                } else if (step.startsWith("gallery:")) {
                    app.galleryHolds(java.util.Arrays.stream(step.substring(8).split(",")).map(java.io.File::new).toArray(java.io.File[]::new));
                } else if (step.startsWith("pick:")) {
                    app.filePicker.willPick(new java.io.File(step.substring(5)));
                } else if (step.startsWith("share:")) {
                    String[] parts = step.substring(6).split("=", 2);
                    boolean text = parts[0].equals("text/plain");
                    app.share(parts[0], text ? parts[1] : null, text ? null : new java.io.File(parts[1]));
                } else if (step.startsWith("swipe:")) {
                    String[] parts = step.substring(6).split("=", 2);
                    app.swipe(parts[0], parts[1].equals("up"));
                } else if (step.startsWith("news:")) {
                    app.showNews(step.substring(5));
                } else if (step.startsWith("start:")) {
                    app.start(step.substring(6));
                } else if (step.startsWith("score:")) {
                    String[] parts = step.substring(6).split("[=:,]");
                    app.server.pushScore(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), parts.length > 3 ? parts[3] : null);
                    app.idle();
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

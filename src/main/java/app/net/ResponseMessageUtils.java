package app.net;

import com.meltabex.station01.entity.BaseResData;

/**
 * Turns what a ResultCallback receives into a message to show: a failure's own message, or the
 * msg of a parsed reply.
 */
public final class ResponseMessageUtils {

    public static String getMessage(Object response) {
        if (response instanceof BaseResData) {
            String msg = ((BaseResData) response).getMsg();
            return msg == null ? "" : msg;
        }
        return response == null ? "" : response.toString();
    }

    private ResponseMessageUtils() {
    }
}

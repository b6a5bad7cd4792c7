package app.net;

/**
 * Receives the outcome of an OkClientHelper request on the main thread: the parsed reply (a
 * BaseResData subclass, whatever its code) arrives in onError, and a failure to get or parse one
 * arrives in onSuccess as its message.
 */
public interface ResultCallback {

    public void onSuccess(Object result);

    public void onError(Object code);
}

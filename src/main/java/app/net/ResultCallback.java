package app.net;

public interface ResultCallback<T> {

    public void onSuccess(T result);

    /**
     * The error arrives with the same type T as the success result.
     */
    public void onError(T code);
}

package base.web;

/** Receives what a script evaluated in the page returned. */
public interface JsCallback<T> {
    /**
     * Gets the script's result, typed as the caller expects.
     */
    void onReceiveValue(T value);
}

/*
 * Callback contract reporting either a result string or an error string.
 */
package app.callback;

public interface ResultListener {
    void onSuccess(String result);
    void onError(String error);
}

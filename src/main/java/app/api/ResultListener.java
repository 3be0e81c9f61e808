/*
 * Callback pair for API results: a success payload, or a numeric code with message.
 */
package app.api;

public interface ResultListener {

    public void onSuccess(Object response);

    public void onError(int code, String error);

}

/*
 * Receives a login outcome: name, password and source, or an error.
 */
package app.di;

public interface AuthCallback {
    void onSuccess(String accountName, String password, AuthSource authSource);

    void onError(AuthError authError);
}

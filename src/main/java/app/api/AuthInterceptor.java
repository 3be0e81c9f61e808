/*
 * Adds an Authorization header to every request, built from the stored username and password.
 * Whether the credentials are encrypted follows the client's config.loading flag at the time each
 * request is sent.
 */
package app.api;

import retrofit.RequestInterceptor;

public final class AuthInterceptor implements RequestInterceptor {

    public final int mode;

    public final ApiClient api;

    public final String username;

    public final String password;

    public AuthInterceptor(ApiClient apiClient, String username, String password, int mode) {
        this.mode = mode;
        this.api = apiClient;
        this.username = username;
        this.password = password;
    }

    @Override
    public void intercept(RequestFacade request) {
        // mode 0 sends the access-token form, any other mode the plain credentials
        switch (this.mode) {
            case 0:
                // config.loading is read on every call, so changing it affects requests sent
                // afterwards.
                request.addHeader("Authorization", ApiClient.accessTokenAuth(this.username, this.password, this.api.config.loading));
                return;
            default:
                request.addHeader("Authorization", ApiClient.basicAuth(this.username, this.password, this.api.config.loading));
                return;
        }
    }
}

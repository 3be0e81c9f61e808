package app.request;

import android.text.TextUtils;

import app.api.ApiClient;
import app.di.AuthSession;

import retrofit.RequestInterceptor;

/**
 * Kind 2: the request interceptor of the signed-in API. Every call carries an Authorization
 * header: the access-token form once the client has a token, else Basic with the signed-in
 * user's credentials (or the app's own when nobody signed in). With the session's loading flag
 * set both halves are encrypted first.
 */
public final class ReaderPageRequest implements RequestInterceptor {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ReaderPageRequest(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public void intercept(RequestFacade request) {
        ApiClient api = (ApiClient) owner;
        // Read once per request, so one header is either wholly encrypted or wholly plain.
        boolean encrypted = ((AuthSession) extra).loading;
        String header;
        // TextUtils.isEmpty counts null and "" alike as no token override.
        if (TextUtils.isEmpty(api.tokenOverride)) {
            header = api.authHeader(encrypted);
        } else {
            // An empty user override also falls back to clientId.
            String user = TextUtils.isEmpty(api.userOverride) ? api.clientId : api.userOverride;
            header = ApiClient.accessTokenAuth(user, api.tokenOverride, encrypted);
        }
        request.addHeader("Authorization", header);
    }
}

/*
 * Keeps a user's session with a remote account API over Volley and keeps the user's favorites in
 * step with it, storing tokens and a serialized account in a private SharedPreferences file.
 * Sign-in and sign-up post form credentials and save the tokens through persistTokens.
 * fetchCurrentAccount then stores the account, and only after that are favorites pulled and the
 * caller told. restoreSession may refresh the token first and then re-fetches the account; it
 * clears storage only when the server answers with an error. Episode favorites are written by
 * trying several request shapes in turn, and series favorites by rewriting account metadata; each
 * write is confirmed by reading the state back. Requests read the stored access token when Volley
 * asks for their headers, so a token saved by an earlier step is used by later ones.
 */
package ca.fennolio.android.amiandroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InPlayerAuthorizationManager {
    private static final String TAG = "JwpAuthManager";
    /**
     * All the keys below live in this one private preferences file, and they are the entries
     * clearSession removes.
     */
    private static final String PREFS_NAME = "INPLAYER_AUTH";
    private static final String PREF_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String PREF_REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String PREF_EMAIL = "EMAIL";
    private static final String PREF_DISPLAY_NAME = "DISPLAY_NAME";
    /**
     * Holds the serialized account written by persistAccount; getCurrentAccount parses it on every
     * call, so no in-memory copy can fall out of step with storage.
     */
    private static final String PREF_ACCOUNT_JSON = "ACCOUNT_JSON";
    private static final String INPLAYER_CLIENT_ID = "YOUR_INPLAYER_CLIENT_ID";
    /**
     * Trailing slashes are stripped by normalizedBaseUrl before any path is appended.
     */
    private static final String INPLAYER_API_BASE_URL = "https://services.inplayer.com";

    private final AMIApplication application;
    private final SharedPreferences preferences;
    /**
     * Created per instance; clearSession resets it together with the stored keys.
     */
    private final JwpFavoritesManager favoritesManager;

    public InPlayerAuthorizationManager(AMIApplication application) {
        this.application = application;
        this.preferences = application.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        this.favoritesManager = new JwpFavoritesManager(application);
    }

    /**
     * True only when both constants are non-empty; restoreSession treats false as signed out
     * without sending any request.
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(INPLAYER_CLIENT_ID)
                && !TextUtils.isEmpty(INPLAYER_API_BASE_URL);
    }

    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Needs both a token and a stored account that parses. Right after persistTokens there is a
     * token but no account yet, so this stays false until fetchCurrentAccount has stored one. The
     * favorites methods use this as their gate.
     */
    public boolean hasValidSession() {
        return hasAccessToken() && getCurrentAccount() != null;
    }

    /**
     * Returns an empty string, not null, when nothing is stored, so callers test it with
     * TextUtils.isEmpty.
     */
    public String getAccessToken() {
        return preferences.getString(PREF_ACCESS_TOKEN, "");
    }

    public String getRefreshToken() {
        return preferences.getString(PREF_REFRESH_TOKEN, "");
    }

    /**
     * Prefers the email of the stored account and falls back to PREF_EMAIL, which persistTokens
     * fills from the response or from the typed email.
     */
    public String getEmail() {
        JwpAccount account = getCurrentAccount();
        if (account != null && !TextUtils.isEmpty(account.getEmail())) {
            return account.getEmail();
        }
        return preferences.getString(PREF_EMAIL, "");
    }

    /**
     * Falls back in order: account display name, stored display name, then email. For example,
     * with no stored account and an empty stored name it returns the email.
     */
    public String getDisplayName() {
        JwpAccount account = getCurrentAccount();
        if (account != null && !TextUtils.isEmpty(account.getDisplayName())) {
            return account.getDisplayName();
        }

        String storedDisplayName = preferences.getString(PREF_DISPLAY_NAME, "");
        if (!TextUtils.isEmpty(storedDisplayName)) {
            return storedDisplayName;
        }
        return getEmail();
    }

    /**
     * Parses the stored JSON on every call; callers treat null as "no account".
     */
    public JwpAccount getCurrentAccount() {
        return JwpAccount.fromStoredJson(preferences.getString(PREF_ACCOUNT_JSON, ""));
    }

    public void clearSession() {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // hasAccessToken is false immediately after this returns.
        preferences.edit()
                .remove(PREF_ACCESS_TOKEN)
                .remove(PREF_REFRESH_TOKEN)
                .remove(PREF_EMAIL)
                .remove(PREF_DISPLAY_NAME)
                .remove(PREF_ACCOUNT_JSON)
                .apply();
        favoritesManager.clearActiveAccount();
    }

    /**
     * Posts the credentials as form params, saves the tokens, fetches and stores the account,
     * starts a favorites refresh and then reports success. A failure at any step reaches
     * callback.onError, using the server's "message" field when there is one.
     */
    public void authenticate(final String email, final String password, final AuthCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, normalizedBaseUrl() + "/v2/accounts/authenticate", response -> {
            try {
                JSONObject json = new JSONObject(response);
                // persistTokens returns false when the response has no access_token, and in that
                // case nothing is stored.
                if (!persistTokens(json, email)) {
                    callback.onError("JWP did not return an access token.");
                    return;
                }
                // The account fetch is needed because hasValidSession also requires a stored
                // account. A no-response failure reaches onError here through the default
                // onNoResponse.
                fetchCurrentAccount(new AuthCallback() {
                    @Override
                    public void onAuthorized() {
                        // The favorites refresh is not awaited, so callback.onAuthorized fires
                        // before favorites have finished loading.
                        refreshFavoritesFromServer();
                        callback.onAuthorized();
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                });
            } catch (JSONException e) {
                callback.onError("Could not read the JWP login response.");
            }
        }, error -> callback.onError(getVolleyMessage(error, "JWP login failed.")) ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("client_id", INPLAYER_CLIENT_ID);
                params.put("username", email);
                params.put("password", password);
                return params;
            }
        };
        application.getRequestQueue().add(request);
    }

    /**
     * Follows the same token, account and favorites chain as authenticate; only the endpoint, the
     * params and the error texts differ.
     */
    public void register(final String email, final String password, final AuthCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, normalizedBaseUrl() + "/v2/accounts", response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (!persistTokens(json, email)) {
                    callback.onError("JWP did not return an access token.");
                    return;
                }
                fetchCurrentAccount(new AuthCallback() {
                    @Override
                    public void onAuthorized() {
                        refreshFavoritesFromServer();
                        callback.onAuthorized();
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                });
            } catch (JSONException e) {
                callback.onError("Could not read the JWP sign up response.");
            }
        }, error -> callback.onError(getVolleyMessage(error, "JWP sign up failed.")) ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", email);
                params.put("password", password);
                // The single password is also sent as its own confirmation, so callers must check
                // a repeated entry themselves.
                params.put("password_confirmation", password);
                params.put("type", "consumer");
                params.put("grant_type", "password");
                params.put("client_id", INPLAYER_CLIENT_ID);
                return params;
            }
        };
        application.getRequestQueue().add(request);
    }

    /**
     * Picks one of three paths. If the feature is disabled or there is no token, it reports signed
     * out at once. If there is no refresh token, it goes straight to the account fetch. Otherwise
     * it refreshes the token first. The callback may be null, and each path checks for that.
     */
    public void restoreSession(final SessionRestoreCallback callback) {
        if (!isEnabled() || !hasAccessToken()) {
            if (callback != null) {
                callback.onSignedOut();
            }
            return;
        }
        if (TextUtils.isEmpty(getRefreshToken())) {
            restoreAccountFromAccessToken(callback);
            return;
        }

        // A failed token refresh still tries the stored access token.
        refreshAccessToken(new AuthCallback() {
            @Override
            public void onAuthorized() {
                restoreAccountFromAccessToken(callback);
            }

            @Override
            public void onError(String message) {
                restoreAccountFromAccessToken(callback);
            }
        });
    }

    /**
     * Sends a GET for the account with the bearer header. On success it stores the account before
     * calling onAuthorized, so getCurrentAccount inside that callback already sees the new
     * account. An unreadable body or a null account goes to onError, and network errors are split
     * by status code.
     */
    public void fetchCurrentAccount(final AuthCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, normalizedBaseUrl() + "/v2/accounts", response -> {
            try {
                JwpAccount account = JwpAccount.fromResponse(new JSONObject(response));
                if (account == null) {
                    callback.onError("Could not read the JWP account.");
                    return;
                }
                // Must run before onAuthorized; several callers read getCurrentAccount right away
                // and would otherwise get the old or a missing account.
                persistAccount(account);
                callback.onAuthorized();
            } catch (JSONException e) {
                callback.onError("Could not read the JWP account.");
            }
        }, error -> {
            // getStatusCode returns 0 when no response came (offline, timeout).
            if (getStatusCode(error) == 0) {
                callback.onNoResponse(getVolleyMessage(error, "Could not fetch the JWP account."));
            } else {
                callback.onError(getVolleyMessage(error, "Could not fetch the JWP account."));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Evaluated when Volley sends the request, so a token stored after this request
                // was queued is still used.
                return getAuthorizedHeaders();
            }
        };
        application.getRequestQueue().add(request);
    }

    /**
     * Does nothing without a valid session. It re-fetches the account first, so the series
     * favorites in its raw JSON are current, and then loads the media favorites. Failures are only
     * logged; no caller is told.
     */
    public void refreshFavoritesFromServer() {
        if (!hasValidSession()) {
            return;
        }
        fetchCurrentAccount(new AuthCallback() {
            @Override
            public void onAuthorized() {
                JwpAccount currentAccount = getCurrentAccount();
                if (currentAccount == null) {
                    Log.w(TAG, "refreshFavoritesFromServer: current account missing after refresh");
                    return;
                }
                refreshFavoritesFromServer(currentAccount);
            }

            @Override
            public void onError(String message) {
                Log.w(TAG, "refreshFavoritesFromServer: failed to refresh account: " + message);
            }
        });
    }

    /**
     * On success, the owner id, the parsed media set and the series set from the account's raw
     * JSON go to syncAuthenticatedFavorites. On error the series favorites are still synced, and
     * the local media favorites are kept only when the stored owner id equals this account's id.
     * For example, stored owner A and a failed fetch while signed in as B gives B an empty media
     * set.
     */
    private void refreshFavoritesFromServer(final JwpAccount currentAccount) {
        StringRequest favoritesRequest = new StringRequest(Request.Method.GET, normalizedBaseUrl() + "/v2/accounts/media/favorites", response -> favoritesManager.syncAuthenticatedFavorites(
                currentAccount.getStableOwnerId(),
                favoritesManager.parseMediaFavoritesResponse(response),
                favoritesManager.parseSeriesFavorites(currentAccount.getRawJson())
        ), error -> {
            Log.w(TAG, "refreshFavoritesFromServer media fetch failed: " + getVolleyMessage(error, "Unknown error"));
            Set<String> fallbackMediaFavorites = new LinkedHashSet<>();
            if (currentAccount.getStableOwnerId().equals(favoritesManager.getOwnerAccountId())) {
                fallbackMediaFavorites.addAll(favoritesManager.getMediaFavorites());
            }
            favoritesManager.syncAuthenticatedFavorites(
                    currentAccount.getStableOwnerId(),
                    fallbackMediaFavorites,
                    favoritesManager.parseSeriesFavorites(currentAccount.getRawJson())
            );
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizedHeaders();
            }
        };
        application.getRequestQueue().add(favoritesRequest);
    }

    /**
     * Checks the session and then the id. It then tries three request shapes in order: POST with
     * media_id, POST with id, and PUT with media_id. The first success, or an "already added"
     * message, leads to a read-back check. If all three fail, the last error's message is
     * reported.
     */
    public void addMediaFavorite(final String mediaId, final FavoritesCallback callback) {
        if (!hasValidSession()) {
            callback.onError("Please sign in to save favorites.");
            return;
        }
        if (TextUtils.isEmpty(mediaId)) {
            callback.onError("This item is missing a media id.");
            return;
        }

        List<AuthorizedFormRequestSpec> attempts = new ArrayList<>();
        attempts.add(new AuthorizedFormRequestSpec(
                Request.Method.POST,
                normalizedBaseUrl() + "/v2/accounts/media/favorites",
                buildSingleParamMap("media_id", mediaId)
        ));
        attempts.add(new AuthorizedFormRequestSpec(
                Request.Method.POST,
                normalizedBaseUrl() + "/v2/accounts/media/favorites",
                buildSingleParamMap("id", mediaId)
        ));
        attempts.add(new AuthorizedFormRequestSpec(
                Request.Method.PUT,
                normalizedBaseUrl() + "/v2/accounts/media/favorites",
                buildSingleParamMap("media_id", mediaId)
        ));

        executeAuthorizedFormAttempts(attempts, 0, response -> {
            Log.d(TAG, "addMediaFavorite: write response=" + abbreviateForLog(response));
            // A successful write is not taken at face value; verifyMediaFavoritesWrite reads the
            // list back and requires mediaId to be present.
            verifyMediaFavoritesWrite(mediaId, true, callback);
        }, error -> {
            Log.e(TAG, "addMediaFavorite: all attempts failed mediaId=" + mediaId
                    + " status=" + getStatusCode(error)
                    + " message=" + getVolleyMessage(error, "Could not add this favorite.")
                    + " body=" + getVolleyErrorBody(error));
            callback.onError(getVolleyMessage(error, "Could not add this favorite."));
        });
    }

    /**
     * Tries three DELETE shapes in order: the id in the path with no body, a media_id form body,
     * and an id form body.
     */
    public void removeMediaFavorite(final String mediaId, final FavoritesCallback callback) {
        if (!hasValidSession()) {
            callback.onError("Please sign in to manage favorites.");
            return;
        }
        if (TextUtils.isEmpty(mediaId)) {
            callback.onError("This item is missing a media id.");
            return;
        }

        List<AuthorizedFormRequestSpec> attempts = new ArrayList<>();
        attempts.add(new AuthorizedFormRequestSpec(
                Request.Method.DELETE,
                normalizedBaseUrl() + "/v2/accounts/media/favorites/" + mediaId,
                null
        ));
        attempts.add(new AuthorizedFormRequestSpec(
                Request.Method.DELETE,
                normalizedBaseUrl() + "/v2/accounts/media/favorites",
                buildSingleParamMap("media_id", mediaId)
        ));
        attempts.add(new AuthorizedFormRequestSpec(
                Request.Method.DELETE,
                normalizedBaseUrl() + "/v2/accounts/media/favorites",
                buildSingleParamMap("id", mediaId)
        ));

        executeAuthorizedFormAttempts(attempts, 0, response -> {
            Log.d(TAG, "removeMediaFavorite: write response=" + abbreviateForLog(response));
            // Confirms by reading the list back and requiring that mediaId is absent.
            verifyMediaFavoritesWrite(mediaId, false, callback);
        }, error -> {
            Log.e(TAG, "removeMediaFavorite: all attempts failed mediaId=" + mediaId
                    + " status=" + getStatusCode(error)
                    + " message=" + getVolleyMessage(error, "Could not remove this favorite.")
                    + " body=" + getVolleyErrorBody(error));
            callback.onError(getVolleyMessage(error, "Could not remove this favorite."));
        });
    }

    /**
     * Series favorites live in the account metadata. The account is fetched first, so the new list
     * is built from the server's current state rather than from the copy stored earlier.
     */
    public void updateSeriesFavorites(final String seriesId, final boolean shouldBeFavorite, final FavoritesCallback callback) {
        if (!hasValidSession()) {
            callback.onError("Please sign in to save favorites.");
            return;
        }
        if (TextUtils.isEmpty(seriesId)) {
            callback.onError("This show is missing a series id.");
            return;
        }

        fetchCurrentAccount(new AuthCallback() {
            @Override
            public void onAuthorized() {
                writeSeriesFavoritesFromLatestAccount(seriesId, shouldBeFavorite, callback);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * The account is read before the request, so the owner id used when saving is the one in place
     * when the call started. The stored media set is replaced with the server's list, and then
     * membership is reported.
     */
    public void refreshMediaFavoriteStatus(final String mediaId, final FavoriteStatusCallback callback) {
        JwpAccount currentAccount = getCurrentAccount();
        if (!hasValidSession() || currentAccount == null) {
            callback.onError("Please sign in to refresh favorites.");
            return;
        }
        if (TextUtils.isEmpty(mediaId)) {
            callback.onError("This item is missing a media id.");
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET, normalizedBaseUrl() + "/v2/accounts/media/favorites", response -> {
            Set<String> mediaFavorites = favoritesManager.parseMediaFavoritesResponse(response);
            favoritesManager.setMediaFavorites(currentAccount.getStableOwnerId(), mediaFavorites);
            callback.onRefreshed(mediaFavorites.contains(mediaId));
        }, error -> callback.onError(getVolleyMessage(error, "Could not refresh this favorite.")) ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizedHeaders();
            }
        };
        application.getRequestQueue().add(request);
    }

    /**
     * Re-fetches the account and reads the series list from its raw JSON; the local series set is
     * replaced before membership is reported.
     */
    public void refreshSeriesFavoriteStatus(final String seriesId, final FavoriteStatusCallback callback) {
        if (!hasValidSession()) {
            callback.onError("Please sign in to refresh favorites.");
            return;
        }
        if (TextUtils.isEmpty(seriesId)) {
            callback.onError("This show is missing a series id.");
            return;
        }

        fetchCurrentAccount(new AuthCallback() {
            @Override
            public void onAuthorized() {
                JwpAccount refreshedAccount = getCurrentAccount();
                if (refreshedAccount == null) {
                    callback.onError("Could not refresh this show favorite.");
                    return;
                }
                Set<String> verifiedSeriesFavorites = favoritesManager.parseSeriesFavorites(refreshedAccount.getRawJson());
                favoritesManager.setSeriesFavorites(refreshedAccount.getStableOwnerId(), verifiedSeriesFavorites);
                callback.onRefreshed(verifiedSeriesFavorites.contains(seriesId));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * There is no session check here; the header carries whatever token is stored. Any success
     * status grants access and the body is ignored. 401 clears the session, 402 and 403 deny
     * access with different texts, and anything else, including status 0 for no response, goes to
     * onError.
     */
    public void checkAccess(final String itemId, final AccessCallback callback) {
        if (TextUtils.isEmpty(itemId)) {
            callback.onError("This video is missing an InPlayer item id.");
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET, normalizedBaseUrl() + "/items/" + itemId + "/access", response -> callback.onAccessGranted(),
                error -> {
                    int statusCode = getStatusCode(error);
                    if (statusCode == 401) {
                        clearSession();
                        callback.onError("Please sign in again.");
                    } else if (statusCode == 402) {
                        callback.onAccessDenied("This video requires an active purchase or subscription.");
                    } else if (statusCode == 403) {
                        callback.onAccessDenied("Your account does not have access to this video.");
                    } else {
                        callback.onError(getVolleyMessage(error, "Could not verify InPlayer access."));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizedHeaders();
            }
        };
        application.getRequestQueue().add(request);
    }

    /**
     * Maps the three fetch outcomes: success becomes restored (after starting a favorites
     * refresh), a server error clears the session and becomes signed out, and no response becomes
     * onError with the session kept.
     */
    private void restoreAccountFromAccessToken(final SessionRestoreCallback callback) {
        fetchCurrentAccount(new AuthCallback() {
            @Override
            public void onAuthorized() {
                refreshFavoritesFromServer();
                if (callback != null) {
                    callback.onRestored();
                }
            }

            @Override
            public void onError(String message) {
                // A rejected token or an unreadable account clears the stored session.
                clearSession();
                if (callback != null) {
                    callback.onSignedOut();
                }
            }

            @Override
            public void onNoResponse(String message) {
                // With no response (offline, timeout) the stored session stays for a later try.
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * Posts a refresh_token grant. persistTokens is given getEmail() as its fallback, so the
     * stored email survives when the response has none. persistTokens also keeps the old refresh
     * token if a new one is not returned.
     */
    private void refreshAccessToken(final AuthCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, normalizedBaseUrl() + "/v2/accounts/authenticate", response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (!persistTokens(json, getEmail())) {
                    callback.onError("JWP did not return an access token.");
                    return;
                }
                callback.onAuthorized();
            } catch (JSONException e) {
                callback.onError("Could not read the JWP refresh response.");
            }
        }, error -> callback.onError(getVolleyMessage(error, "Could not refresh the JWP session."))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "refresh_token");
                params.put("client_id", INPLAYER_CLIENT_ID);
                // Read when the request is sent, so it uses the refresh token stored at that
                // moment.
                params.put("refresh_token", getRefreshToken());
                return params;
            }
        };
        application.getRequestQueue().add(request);
    }

    /**
     * Compares with Set.equals, so order does not matter. For example, intended {s1,s2} and
     * verified {s2,s1} succeed, while verified {s1} fails.
     */
    private void verifySeriesFavoritesWrite(final Set<String> intendedSeriesFavorites, final FavoritesCallback callback) {
        fetchCurrentAccount(new AuthCallback() {
            @Override
            public void onAuthorized() {
                JwpAccount refreshedAccount = getCurrentAccount();
                if (refreshedAccount == null) {
                    callback.onError("Could not verify this show favorite.");
                    return;
                }

                Set<String> verifiedSeriesFavorites = favoritesManager.parseSeriesFavorites(refreshedAccount.getRawJson());
                Log.d(TAG, "verifySeriesFavoritesWrite: intended=" + intendedSeriesFavorites
                        + " verified=" + verifiedSeriesFavorites
                        + " metadata=" + abbreviateForLog(refreshedAccount.getMetadata().toString()));
                // Stored before the comparison, so the local copy matches the server even when
                // confirmation fails; in the {s1} case above the local set becomes {s1}.
                favoritesManager.setSeriesFavorites(refreshedAccount.getStableOwnerId(), verifiedSeriesFavorites);

                if (!verifiedSeriesFavorites.equals(intendedSeriesFavorites)) {
                    callback.onError("The show favorite could not be confirmed.");
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Reads the media list back, replaces the local set with it and then compares membership. For
     * example, after a remove where the server still lists the id, verifiedState true differs from
     * false and the "unfavorite" error is reported.
     */
    private void verifyMediaFavoritesWrite(final String mediaId, final boolean shouldBeFavorite, final FavoritesCallback callback) {
        JwpAccount currentAccount = getCurrentAccount();
        if (currentAccount == null) {
            callback.onError("Could not verify this favorite.");
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET, normalizedBaseUrl() + "/v2/accounts/media/favorites", response -> {
            Log.d(TAG, "verifyMediaFavoritesWrite: rawResponse=" + abbreviateForLog(response));
            Set<String> verifiedMediaFavorites = favoritesManager.parseMediaFavoritesResponse(response);
            favoritesManager.setMediaFavorites(currentAccount.getStableOwnerId(), verifiedMediaFavorites);
            boolean verifiedState = verifiedMediaFavorites.contains(mediaId);
            Log.d(TAG, "verifyMediaFavoritesWrite: mediaId=" + mediaId
                    + " shouldBeFavorite=" + shouldBeFavorite
                    + " verifiedState=" + verifiedState
                    + " verifiedMediaFavorites=" + verifiedMediaFavorites);
            if (verifiedState != shouldBeFavorite) {
                callback.onError(shouldBeFavorite
                        ? "The episode favorite could not be confirmed."
                        : "The episode unfavorite could not be confirmed.");
                return;
            }
            callback.onSuccess();
        }, error -> {
            Log.e(TAG, "verifyMediaFavoritesWrite: failed status=" + getStatusCode(error)
                    + " message=" + getVolleyMessage(error, "Could not verify this favorite.")
                    + " body=" + getVolleyErrorBody(error));
            callback.onError(getVolleyMessage(error, "Could not verify this favorite."));
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizedHeaders();
            }
        };
        application.getRequestQueue().add(request);
    }

    /**
     * Builds the intended series set from the freshly stored account, adds or removes the id, and
     * PUTs it as metadata along with the current display name. Adding an id that is already
     * present or removing one that is absent leaves the set unchanged, but it is still written and
     * then verified.
     */
    private void writeSeriesFavoritesFromLatestAccount(final String seriesId, final boolean shouldBeFavorite, final FavoritesCallback callback) {
        JwpAccount currentAccount = getCurrentAccount();
        if (currentAccount == null) {
            callback.onError("Could not load the JWP account.");
            return;
        }

        // Copied into a new LinkedHashSet so it can be changed whatever kind of set
        // parseSeriesFavorites returns, keeping its iteration order for the JSON written below.
        Set<String> intendedSeriesFavorites = new LinkedHashSet<>(favoritesManager.parseSeriesFavorites(currentAccount.getRawJson()));
        if (shouldBeFavorite) {
            intendedSeriesFavorites.add(seriesId);
        } else {
            intendedSeriesFavorites.remove(seriesId);
        }

        Log.d(TAG, "writeSeriesFavoritesFromLatestAccount: account=" + currentAccount.getStableOwnerId()
                + " seriesId=" + seriesId
                + " shouldBeFavorite=" + shouldBeFavorite
                + " intendedSeriesFavorites=" + intendedSeriesFavorites);

        Map<String, String> params = new HashMap<>();
        params.put("full_name", currentAccount.getDisplayName());
        // The value is JSON text; for example, {s1} becomes [{"type":"series","seriesId":"s1"}].
        params.put("metadata[seriesFavorites]", toSeriesFavoritesMetadataJson(intendedSeriesFavorites));
        Log.d(TAG, "writeSeriesFavoritesFromLatestAccount: PUT /accounts params=" + sanitizeFavoriteParamsForLog(params));

        application.getRequestQueue().add(buildAuthorizedFormRequest(Request.Method.PUT,
                normalizedBaseUrl() + "/accounts",
                params,
                response -> {
                    Log.d(TAG, "writeSeriesFavoritesFromLatestAccount: response=" + abbreviateForLog(response));
                    // Verification compares the re-fetched list with exactly this intended set.
                    verifySeriesFavoritesWrite(intendedSeriesFavorites, callback);
                }, error -> {
                    Log.e(TAG, "writeSeriesFavoritesFromLatestAccount: failed status=" + getStatusCode(error)
                            + " message=" + getVolleyMessage(error, "Could not update this show favorite.")
                            + " body=" + getVolleyErrorBody(error));
                    callback.onError(getVolleyMessage(error, "Could not update this show favorite."));
                }
        ));
    }

    /**
     * Starts the chain with no previous error.
     */
    private void executeAuthorizedFormAttempts(List<AuthorizedFormRequestSpec> attempts,
                                               int index,
                                               Response.Listener<String> successListener,
                                               Response.ErrorListener finalErrorListener) {
        executeAuthorizedFormAttempts(attempts, index, null, successListener, finalErrorListener);
    }

    // Sends the attempts one after another until one succeeds; reports the last error when all fail.
    private void executeAuthorizedFormAttempts(List<AuthorizedFormRequestSpec> attempts,
                                               int index,
                                               VolleyError lastError,
                                               Response.Listener<String> successListener,
                                               Response.ErrorListener finalErrorListener) {
        // Ends the chain. It reports the last error, or a new VolleyError when no attempt was ever
        // sent (a null or empty list). For example, with three attempts that all fail, index
        // reaches 3 and the third error is reported.
        if (attempts == null || index >= attempts.size()) {
            finalErrorListener.onErrorResponse(lastError != null ? lastError : new VolleyError("No media favorite request attempt succeeded."));
            return;
        }

        AuthorizedFormRequestSpec attempt = attempts.get(index);
        Log.d(TAG, "executeAuthorizedFormAttempts: attempt=" + (index + 1) + "/" + attempts.size()
                + " method=" + requestMethodName(attempt.method)
                + " url=" + attempt.url
                + " params=" + sanitizeFavoriteParamsForLog(attempt.params));
        // Each next attempt is sent only from the previous attempt's error listener, so the
        // attempts run strictly one after another, never in parallel.
        application.getRequestQueue().add(buildAuthorizedFormRequest(attempt.method, attempt.url, attempt.params, response -> {
            Log.d(TAG, "executeAuthorizedFormAttempts: success attempt=" + (index + 1) + "/" + attempts.size()
                    + " method=" + requestMethodName(attempt.method)
                    + " url=" + attempt.url
                    + " response=" + abbreviateForLog(response));
            successListener.onResponse(response);
        }, error -> {
            // Checked before moving on: a message saying the favorite is already in the wanted
            // state ends the chain as a success.
            if (shouldTreatFavoriteAttemptErrorAsIdempotentSuccess(attempt, error)) {
                Log.d(TAG, "executeAuthorizedFormAttempts: treating attempt=" + (index + 1) + "/" + attempts.size()
                        + " method=" + requestMethodName(attempt.method)
                        + " url=" + attempt.url
                        + " as idempotent success status=" + getStatusCode(error)
                        + " message=" + getVolleyMessage(error, "Request completed with already-satisfied state."));
                // The success listener gets the abbreviated error body, which may be empty; the
                // add and remove listeners only log it before verifying.
                successListener.onResponse(getVolleyErrorBody(error));
                return;
            }

            Log.w(TAG, "executeAuthorizedFormAttempts: failed attempt=" + (index + 1) + "/" + attempts.size()
                    + " method=" + requestMethodName(attempt.method)
                    + " url=" + attempt.url
                    + " status=" + getStatusCode(error)
                    + " message=" + getVolleyMessage(error, "Request failed.")
                    + " body=" + getVolleyErrorBody(error));
            executeAuthorizedFormAttempts(attempts, index + 1, error, successListener, finalErrorListener);
        }));
    }

    /**
     * Requires an access_token and otherwise stores nothing. The refresh token falls back to the
     * one already stored. Email and display name come from the response when it parses as an
     * account, and otherwise both become fallbackEmail. For example, a bare token response after
     * sign-in stores the typed email as the display name too.
     */
    private boolean persistTokens(JSONObject response, String fallbackEmail) {
        String accessToken = response.optString("access_token", "");
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        preferences.edit()
                .putString(PREF_ACCESS_TOKEN, accessToken)
                .putString(PREF_REFRESH_TOKEN, response.optString("refresh_token", getRefreshToken()))
                .putString(PREF_EMAIL, getAccountEmail(response, fallbackEmail))
                .putString(PREF_DISPLAY_NAME, getAccountDisplayName(response, fallbackEmail))
                .apply();
        return true;
    }

    /**
     * A null account is ignored. If toJson throws, the exception happens before apply(), so none
     * of the three values is written.
     */
    private void persistAccount(JwpAccount account) {
        if (account == null) {
            return;
        }
        try {
            preferences.edit()
                    .putString(PREF_EMAIL, account.getEmail())
                    .putString(PREF_DISPLAY_NAME, account.getDisplayName())
                    .putString(PREF_ACCOUNT_JSON, account.toJson().toString())
                    .apply();
        } catch (JSONException ignored) {
        }
    }

    private String getAccountEmail(JSONObject response, String fallbackEmail) {
        JwpAccount account = JwpAccount.fromResponse(response);
        if (account != null && !TextUtils.isEmpty(account.getEmail())) {
            return account.getEmail();
        }
        return fallbackEmail;
    }

    /**
     * Falls back to the email, not to a name, so getDisplayName can later return an email address.
     */
    private String getAccountDisplayName(JSONObject response, String fallbackEmail) {
        JwpAccount account = JwpAccount.fromResponse(response);
        if (account != null && !TextUtils.isEmpty(account.getDisplayName())) {
            return account.getDisplayName();
        }
        return fallbackEmail;
    }

    /**
     * Form content type and JSON Accept header are shared by every authorized request; the token
     * is read from preferences each time this runs.
     */
    private Map<String, String> getAuthorizedHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getAccessToken());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * The body is serialized once at construction and sent as UTF-8. The headers omit Content-Type
     * because getBodyContentType supplies the JSON type.
     */
    private StringRequest buildJsonRequest(int method,
                                           String url,
                                           JSONObject body,
                                           Response.Listener<String> listener,
                                           Response.ErrorListener errorListener) {
        final String rawBody = body == null ? null : body.toString();
        return new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + getAccessToken());
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (rawBody == null) {
                    return null;
                }
                return rawBody.getBytes(StandardCharsets.UTF_8);
            }
        };
    }

    private StringRequest buildAuthorizedFormRequest(int method,
                                                     String url,
                                                     Map<String, String> params,
                                                     Response.Listener<String> listener,
                                                     Response.ErrorListener errorListener) {
        // The body is encoded once when the request is built, so later changes to the params map
        // do not change what is sent; the token is still read when the request is sent.
        final String rawBody = encodeFormBody(params);
        return new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getAuthorizedHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (rawBody == null) {
                    return null;
                }
                return rawBody.getBytes(StandardCharsets.UTF_8);
            }
        };
    }

    /**
     * Returns a mutable HashMap holding exactly one entry.
     */
    private Map<String, String> buildSingleParamMap(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * Returns "[]" for null. Empty ids are skipped, and each remaining id becomes a
     * {"type":"series","seriesId":...} object in the set's iteration order.
     */
    private String toSeriesFavoritesMetadataJson(Set<String> seriesIds) {
        JSONArray jsonArray = new JSONArray();
        if (seriesIds == null) {
            return jsonArray.toString();
        }
        for (String seriesId : seriesIds) {
            if (TextUtils.isEmpty(seriesId)) {
                continue;
            }
            JSONObject favorite = new JSONObject();
            try {
                favorite.put("type", "series");
                favorite.put("seriesId", seriesId);
                jsonArray.put(favorite);
            } catch (JSONException ignored) {
            }
        }
        return jsonArray.toString();
    }

    /**
     * Returns null for a null or empty map, which means no request body. Pairs are joined with '&'
     * in HashMap iteration order, so their order is not fixed. For example, {"media_id":"a b"}
     * becomes media_id=a+b.
     */
    private String encodeFormBody(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }

        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(urlEncode(entry.getKey()))
                    .append('=')
                    .append(urlEncode(entry.getValue()));
        }
        return body.toString();
    }

    /**
     * Null becomes an empty string. Every Java platform must support UTF-8, so the catch branch
     * only returns the raw value in theory.
     */
    private String urlEncode(String value) {
        String safeValue = value == null ? "" : value;
        try {
            return URLEncoder.encode(safeValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value == null ? "" : value;
        }
    }

    /**
     * Returns "[]" for null and skips empty values.
     */
    private String toJsonArrayString(Set<String> values) {
        JSONArray jsonArray = new JSONArray();
        if (values == null) {
            return jsonArray.toString();
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                jsonArray.put(value);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Strips any number of trailing slashes; for example, "x//" becomes "x".
     */
    private String normalizedBaseUrl() {
        String baseUrl = INPLAYER_API_BASE_URL;
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }

    /**
     * Returns 0 when no network response exists, as with a timeout or no connection;
     * fetchCurrentAccount and checkAccess branch on that.
     */
    private int getStatusCode(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            return error.networkResponse.statusCode;
        }
        return 0;
    }

    /**
     * Decodes the error body with the default charset and returns its JSON "message" field. A body
     * that is not JSON, a missing field or an empty field all give the fallback.
     */
    private String getVolleyMessage(VolleyError error, String fallback) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            String response = new String(error.networkResponse.data);
            try {
                String message = new JSONObject(response).optString("message", "");
                if (!TextUtils.isEmpty(message)) {
                    return message;
                }
            } catch (JSONException ignored) {
            }
        }
        return fallback;
    }

    private String getVolleyErrorBody(VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            return abbreviateForLog(new String(error.networkResponse.data));
        }
        return "";
    }

    /**
     * Turns line breaks into spaces, trims, and caps the text at 500 characters plus "..."; for
     * example, a 600-character body becomes 503 characters.
     */
    private String abbreviateForLog(String value) {
        if (value == null) {
            return "";
        }
        String normalized = value.replace('\n', ' ').replace('\r', ' ').trim();
        if (normalized.length() <= 500) {
            return normalized;
        }
        return normalized.substring(0, 500) + "...";
    }

    /**
     * Works on a copy, so the caller's map is untouched; only full_name is masked, and every other
     * value is logged as given.
     */
    private String sanitizeFavoriteParamsForLog(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "{}";
        }
        Map<String, String> sanitized = new HashMap<>(params);
        if (sanitized.containsKey("full_name")) {
            sanitized.put("full_name", "<redacted>");
        }
        return sanitized.toString();
    }

    /**
     * Log names only; unknown method codes print as their number.
     */
    private String requestMethodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                return String.valueOf(method);
        }
    }

    // Server messages saying the favorite is already in the wanted state count as success.
    private boolean shouldTreatFavoriteAttemptErrorAsIdempotentSuccess(AuthorizedFormRequestSpec attempt, VolleyError error) {
        if (attempt == null || error == null) {
            return false;
        }

        // Lowercased so matching ignores case. An empty message returns false, so a status code
        // with no message never counts as success.
        String message = getVolleyMessage(error, "").toLowerCase();
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        // POST and PUT count as adds and DELETE as a remove. For example, a DELETE answered with
        // "Media not found in the favorites list" returns true, but the same message on a POST
        // returns false.
        boolean isAddFavoriteAttempt = attempt.method == Request.Method.POST || attempt.method == Request.Method.PUT;
        boolean isRemoveFavoriteAttempt = attempt.method == Request.Method.DELETE;

        if (isAddFavoriteAttempt && message.contains("already added")) {
            return true;
        }

        return isRemoveFavoriteAttempt && (
                message.contains("not found in the favorites list")
                        || message.contains("already removed")
                        || message.contains("not in the favorites list")
        );
    }

    /**
     * Immutable description of one attempt; a null params map means the request is sent without a
     * body.
     */
    private static class AuthorizedFormRequestSpec {
        final int method;
        final String url;
        final Map<String, String> params;

        AuthorizedFormRequestSpec(int method, String url, Map<String, String> params) {
            this.method = method;
            this.url = url;
            this.params = params;
        }
    }

    /**
     * onNoResponse is used only by fetchCurrentAccount's error listener when the status is 0.
     */
    public interface AuthCallback {
        void onAuthorized();

        void onError(String message);

        /** fetchCurrentAccount got no response at all; unless overridden, the same as onError. */
        default void onNoResponse(String message) {
            onError(message);
        }
    }

    /**
     * In restoreSession, onError comes only from the no-response case, where the stored session is
     * kept; a server-side failure comes through onSignedOut instead.
     */
    public interface SessionRestoreCallback {
        void onRestored();

        void onSignedOut();

        void onError(String message);
    }

    /**
     * Access is checked server side; denial means a 402 or 403 answer, while other failures,
     * including a 401 that clears the session, come through onError.
     */
    public interface AccessCallback {
        void onAccessGranted();

        void onAccessDenied(String message);

        void onError(String message);
    }

    /**
     * Reports membership after the local copy has been replaced with the server's list.
     */
    public interface FavoriteStatusCallback {
        void onRefreshed(boolean isFavorite);

        void onError(String message);
    }

    /**
     * onSuccess fires only after the read-back matches the intended state.
     */
    public interface FavoritesCallback {
        void onSuccess();

        void onError(String message);
    }
}

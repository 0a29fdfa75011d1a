/*
 * Wraps a JWP account JSON object, pulling out the uuid, email and display name while keeping the
 * whole object. fromResponse reads an API response. toJson writes the object back with extra
 * "_ami_" keys, and fromStoredJson reads that saved form and prefers those keys, so an account
 * survives a save and reload. The kept "features" object feeds the continue-watching lookup.
 */
package ca.fennolio.android.amiandroid;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Représentation simple du compte JWP.
 * On conserve aussi le JSON brut pour pouvoir le sauvegarder ou le réparser ensuite.
 */
public class JwpAccount {

    private final String uuid;
    private final String email;
    private final String displayName;
    private final JSONObject rawJson;

    public JwpAccount(String uuid, String email, String displayName, JSONObject rawJson) {
        this.uuid = uuid;
        this.email = email;
        this.displayName = displayName;
        // A null object is replaced by an empty one so the getters below never need null checks.
        this.rawJson = rawJson == null ? new JSONObject() : rawJson;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Falls back to the email, so it is null or empty only when both the name and the email are.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return email;
    }

    /**
     * Uses the uuid when present, else the email. fromResponse never builds an account with both
     * empty, but fromStoredJson can.
     */
    public String getStableOwnerId() {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        return email;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    /**
     * When the key is missing, a new empty object is returned, so changes made to it are not kept
     * in rawJson.
     */
    public JSONObject getMetadata() {
        JSONObject metadata = rawJson.optJSONObject("metadata");
        return metadata == null ? new JSONObject() : metadata;
    }

    public JSONObject getFeatures() {
        JSONObject features = rawJson.optJSONObject("features");
        return features == null ? new JSONObject() : features;
    }

    /**
     * Re-parses the features on each call, so the result follows the current rawJson content.
     */
    public JwpContinueWatchingEntry getFirstContinueWatchingEntry() {
        return JwpContinueWatchingEntry.firstMeaningfulEntry(getFeatures());
    }

    public JSONObject toJson() throws JSONException {
        // Copying through a string keeps the added keys out of rawJson. A null field is passed to
        // org.json's put, which then removes that key; fromStoredJson then falls back to the plain
        // keys.
        JSONObject out = new JSONObject(rawJson.toString());
        out.put("_ami_uuid", uuid);
        out.put("_ami_email", email);
        out.put("_ami_display_name", displayName);
        return out;
    }

    public static JwpAccount fromResponse(JSONObject response) {
        if (response == null) {
            return null;
        }

        // The account data may sit under "account", under "consumer", or be the response itself.
        // Whichever object is chosen is the one stored as raw JSON.
        JSONObject account = response.optJSONObject("account");
        if (account == null) {
            account = response.optJSONObject("consumer");
        }
        if (account == null) {
            account = response;
        }

        String uuid = Utility.getOptionalString(
                account,
                "uuid",
                "id",
                "account_uuid",
                "accountId"
        );
        String email = Utility.getOptionalString(
                account,
                "email"
        );
        String displayName = Utility.getOptionalString(
                account,
                "full_name",
                "name",
                "username"
        );

        // An email or name missing from the account object is looked up at the top level of the
        // response, and the name may end up being the email.
        if (TextUtils.isEmpty(email)) {
            email = Utility.getOptionalString(response, "email");
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = Utility.getOptionalString(
                    response,
                    "full_name",
                    "name",
                    "username",
                    "email"
            );
        }

        // Without a uuid or an email there is nothing to identify the owner, so no account is
        // built.
        if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(email)) {
            return null;
        }

        return new JwpAccount(uuid, email, displayName, account);
    }

    public static JwpAccount fromStoredJson(String rawJson) {
        // Returns null for empty text or text that is not a JSON object. Unlike fromResponse, it
        // does not require a uuid or an email.
        if (TextUtils.isEmpty(rawJson)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(rawJson);
            String uuid = Utility.getOptionalString(
                    json,
                    "_ami_uuid",
                    "uuid",
                    "id",
                    "account_uuid",
                    "accountId"
            );
            String email = Utility.getOptionalString(
                    json,
                    "_ami_email",
                    "email"
            );
            String displayName = Utility.getOptionalString(
                    json,
                    "_ami_display_name",
                    "full_name",
                    "name",
                    "username"
            );
            return new JwpAccount(uuid, email, displayName, json);
        } catch (JSONException e) {
            return null;
        }
    }
}

// Stand-in for the JW Player SDK's EntitlementCheckTask (not served), a licence check. The
// stand-in keeps the check in force: it contacts nothing and always answers "not entitled".
package com.jwplayer.ima;

import android.os.AsyncTask;

import com.jwplayer.ima.factories.HttpConnectionFactory;

public class EntitlementCheckTask extends AsyncTask<Void, Void, Boolean> {
    private final CanPlayAdsListener listener;

    public EntitlementCheckTask(HttpConnectionFactory httpConnectionFactory, CanPlayAdsListener listener, String licenseToken) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return false;
    }

    @Override
    protected void onPostExecute(Boolean entitled) {
        listener.onEntitlementChecked(entitled);
    }
}

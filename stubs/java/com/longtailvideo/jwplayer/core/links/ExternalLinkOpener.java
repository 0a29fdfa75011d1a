// Stand-in for the JW Player SDK's ExternalLinkOpener: opens a link in whatever app views it.
package com.longtailvideo.jwplayer.core.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jwplayer.pub.api.events.listeners.ExternalLinkHandler;

public class ExternalLinkOpener implements ExternalLinkHandler {
    private final Context context;

    public ExternalLinkOpener(Context context) {
        this.context = context;
    }

    @Override
    public void openWindow(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

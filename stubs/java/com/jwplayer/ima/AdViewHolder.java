// Stand-in for the JW Player SDK's AdViewHolder (not served): the ad view and its container.
package com.jwplayer.ima;

import android.view.View;
import android.view.ViewGroup;

public class AdViewHolder {
    public final ViewGroup container;
    public View adView;

    public AdViewHolder(ViewGroup container) {
        this.container = container;
    }
}

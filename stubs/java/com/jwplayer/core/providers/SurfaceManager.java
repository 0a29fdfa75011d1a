// Stand-in for the JW Player SDK's com.jwplayer.core.providers.SurfaceManager: keeps the provider
// that plays; one taking over from a provider with another controller releases that controller.
package com.jwplayer.core.providers;

public class SurfaceManager {
    private SurfaceListener activeProvider;

    public void setActiveProvider(SurfaceListener provider) {
        SurfaceListener previous = activeProvider;
        if (previous != null && previous != provider && previous.getExoPlayerController() != provider.getExoPlayerController()) {
            previous.releaseController();
        }
        activeProvider = provider;
    }
}

// Stand-in for the JW Player SDK's com.jwplayer.pub.api.JWPlayer: the player handle events carry.
package com.jwplayer.pub.api;

/**
 * The SDK's JWPlayer declares the player's controls, such as play and pause, but this stub
 * declares none of them.
 */
public interface JWPlayer {

    interface PlayerInitializationListener {

        void onPlayerInitialized(JWPlayer player);
    }
}

// Stand-in for the JW Player SDK's ErrorMapper: media3's error code and its name, or "unspecified"
// for exceptions that are not playback exceptions.
package com.longtailvideo.jwplayer.player.errors;

import androidx.media3.common.PlaybackException;

public class ErrorMapper {

    public static ErrorInfo map(Exception exception) {
        if (exception instanceof PlaybackException) {
            PlaybackException playbackException = (PlaybackException) exception;
            return new ErrorInfo(playbackException.getErrorCodeName(), playbackException.errorCode);
        }
        return new ErrorInfo(PlaybackException.getErrorCodeName(PlaybackException.ERROR_CODE_UNSPECIFIED), PlaybackException.ERROR_CODE_UNSPECIFIED);
    }
}

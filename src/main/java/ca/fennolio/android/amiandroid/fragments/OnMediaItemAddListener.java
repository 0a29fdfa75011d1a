package ca.fennolio.android.amiandroid.fragments;

/**
 * This is a small interface that can be used to notify a class if a media item has been added
 */

interface OnMediaItemAddListener {
    /**
     * Called after a media item has been added; it carries no details of the item.
     */
    void onMediaItemAddEvent();

}

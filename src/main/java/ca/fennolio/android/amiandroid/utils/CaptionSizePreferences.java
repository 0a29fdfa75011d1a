/*
 * Turns the stored closed caption size preference into a text size for two kinds of view: a
 * fraction of view height for an ExoPlayer SubtitleView, and a size in sp for a TextView. Both
 * paths read the preference through getCaptionSizePreference. They then compare it against the
 * small, extra large and large resource strings in that order, and use medium for anything else.
 * The public methods do nothing when any argument is null.
 */
package ca.fennolio.android.amiandroid.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.R;

import com.google.android.exoplayer2.ui.SubtitleView;

public final class CaptionSizePreferences {
    /**
     * Sizes in scaled pixels used by applyToTextView, running from 20 sp for small to 34 sp for
     * extra large.
     */
    private static final float SMALL_TEXT_SIZE_SP = 20.0F;
    private static final float MEDIUM_TEXT_SIZE_SP = 26.0F;
    private static final float LARGE_TEXT_SIZE_SP = 30.0F;
    private static final float EXTRA_LARGE_TEXT_SIZE_SP = 34.0F;
    /**
     * Fractions of the SubtitleView height, so small captions are 2.4% of that height.
     */
    private static final float SMALL_SUBTITLE_FRACTION = 0.0240F;
    private static final float MEDIUM_SUBTITLE_FRACTION = 0.0300F;
    private static final float LARGE_SUBTITLE_FRACTION = 0.0360F;
    private static final float EXTRA_LARGE_SUBTITLE_FRACTION = 0.0420F;

    private CaptionSizePreferences() {
    }

    public static void applyToSubtitleView(SubtitleView view, Context context, AMIApplication application) {
        if (view == null || context == null || application == null) {
            return;
        }

        // Turned off so that font sizes carried inside the subtitle cues cannot override the
        // fraction set next.
        view.setApplyEmbeddedFontSizes(false);
        view.setFractionalTextSize(getSubtitleTextSizeFraction(context, application));
    }

    public static void applyToTextView(TextView textView, Context context, AMIApplication application) {
        if (textView == null || context == null || application == null) {
            return;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLegacyTextSizeSp(context, application));
    }

    private static float getSubtitleTextSizeFraction(Context context, AMIApplication application) {
        String selectedSize = getCaptionSizePreference(context, application);
        if (context.getString(R.string.preferences_closedCaptionSize_small).equals(selectedSize)) {
            return SMALL_SUBTITLE_FRACTION;
        }
        if (context.getString(R.string.preferences_closedCaptionSize_extraLarge).equals(selectedSize)) {
            return EXTRA_LARGE_SUBTITLE_FRACTION;
        }
        if (context.getString(R.string.preferences_closedCaptionSize_large).equals(selectedSize)) {
            return LARGE_SUBTITLE_FRACTION;
        }
        // Reached for the medium setting and for any stored string that matches none of the three
        // resources above.
        return MEDIUM_SUBTITLE_FRACTION;
    }

    private static float getLegacyTextSizeSp(Context context, AMIApplication application) {
        String selectedSize = getCaptionSizePreference(context, application);
        // Uses the same matching order as the fraction lookup: a stored extra large value returns
        // 34 sp.
        if (context.getString(R.string.preferences_closedCaptionSize_small).equals(selectedSize)) {
            return SMALL_TEXT_SIZE_SP;
        }
        if (context.getString(R.string.preferences_closedCaptionSize_extraLarge).equals(selectedSize)) {
            return EXTRA_LARGE_TEXT_SIZE_SP;
        }
        if (context.getString(R.string.preferences_closedCaptionSize_large).equals(selectedSize)) {
            return LARGE_TEXT_SIZE_SP;
        }
        return MEDIUM_TEXT_SIZE_SP;
    }

    private static String getCaptionSizePreference(Context context, AMIApplication application) {
        String defaultSize = context.getString(R.string.preferences_closedCaptionSize_default);
        String selectedSize = application.loadStringPreference(context.getString(R.string.preferences_closedCaptionSize), defaultSize);
        // A null or empty stored value falls back to the default resource string.
        return selectedSize == null || selectedSize.isEmpty() ? defaultSize : selectedSize;
    }
}

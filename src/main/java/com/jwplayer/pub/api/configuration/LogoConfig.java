/*
 * Holds logo settings fixed at build time through the nested Builder: each builder setter stores
 * one value and returns the builder for chaining, and build copies them into public final fields.
 * The margin and position getters fill in defaults when unset (8 and top-left), while the image
 * file and web link can come back null and fades is false unless set.
 */
package com.jwplayer.pub.api.configuration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LogoConfig {

    public static final String LOGO_BOTTOM_LEFT = "bottomLeft";
    public static final String LOGO_BOTTOM_RIGHT = "bottomRight";
    public static final String LOGO_TOP_LEFT = "topLeft";
    public static final String LOGO_TOP_RIGHT = "topRight";

    @SuppressWarnings("WeakerAccess")
    public final String mImageFile;
    @SuppressWarnings("WeakerAccess")
    public final boolean mFades;
    /**
     * Boxed so an unset margin stays null and getMargin can tell it apart from an explicit 0.
     */
    @SuppressWarnings("WeakerAccess")
    public final Integer mMargin;
    /**
     * Meant to hold one of the four LOGO_ constants; nothing here checks the value.
     */
    @SuppressWarnings("WeakerAccess")
    public final String mPosition;
    @SuppressWarnings("WeakerAccess")
    public final String mWebLink;

    /**
     * The builder's values are read once here, so later builder calls do not change an already
     * built config.
     */
    public LogoConfig(Builder builder) {
        mImageFile = builder.imageFile;
        mFades = builder.fades;
        mMargin = builder.margin;
        mPosition = builder.position;
        mWebLink = builder.webLink;
    }

    public String getImageFile() {
        return mImageFile;
    }

    public boolean isFades() {
        return mFades;
    }

    public Integer getMargin() {
        // With no margin set this gives 8, while margin(0) gives 0.
        return mMargin ==  null ? 8 : mMargin;
    }

    public String getPosition() {
        return mPosition == null ? LOGO_TOP_LEFT : mPosition;
    }

    public String getWebLink() {
        return mWebLink;
    }

    /**
     * Kept only in source, it marks position arguments and adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogoPosition {
    }

    public static class Builder {
        private String imageFile;
        private boolean fades;
        private Integer margin;
        private String position;
        private String webLink;

        public Builder imageFile(String imageFile) {
            this.imageFile = imageFile;
            return this;
        }

        public Builder fades(boolean fades) {
            this.fades = fades;
            return this;
        }

        public Builder margin(Integer margin) {
            this.margin = margin;
            return this;
        }

        public Builder position(@LogoPosition String position) {
            this.position = position;
            return this;
        }

        public Builder webLink(String webLink) {
            this.webLink = webLink;
            return this;
        }

        public LogoConfig build() {
            return new LogoConfig(this);
        }
    }
}

// Stand-in for the JW Player SDK's Caption: one side track (file, label, kind) of a playlist item.
package com.jwplayer.pub.api.media.captions;

public class Caption {
    private final String file;
    private final String label;
    private final CaptionType kind;

    private Caption(Builder builder) {
        file = builder.file;
        label = builder.label;
        kind = builder.kind;
    }

    public String getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    public CaptionType getKind() {
        return kind;
    }

    public static class Builder {
        private String file;
        private String label;
        private CaptionType kind = CaptionType.CAPTIONS;

        public Builder() {
        }

        public Builder(Caption caption) {
            file = caption.file;
            label = caption.label;
            kind = caption.kind;
        }

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder kind(CaptionType kind) {
            this.kind = kind;
            return this;
        }

        public Caption build() {
            return new Caption(this);
        }
    }
}

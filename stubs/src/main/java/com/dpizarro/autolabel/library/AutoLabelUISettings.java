// Stand-in for AutoLabelUI's AutoLabelUISettings: how labels look (drawable, colour and dimension
// resources) and how many may be added.
package com.dpizarro.autolabel.library;

public class AutoLabelUISettings {
    final int maxLabels;
    final int backgroundResource;
    final boolean labelsClickable;
    final boolean showCross;
    final int textColor;
    final int textSizeRes;
    final int labelPaddingRes;

    private AutoLabelUISettings(Builder b) {
        maxLabels = b.maxLabels;
        backgroundResource = b.backgroundResource;
        labelsClickable = b.labelsClickable;
        showCross = b.showCross;
        textColor = b.textColor;
        textSizeRes = b.textSizeRes;
        labelPaddingRes = b.labelPaddingRes;
    }

    public static class Builder {
        private int maxLabels = -1;
        private int backgroundResource;
        private boolean labelsClickable;
        private boolean showCross;
        private int textColor = 0xFF000000;
        private int textSizeRes;
        private int labelPaddingRes;

        public Builder withMaxLabels(int maxLabels) {
            this.maxLabels = maxLabels;
            return this;
        }

        public Builder withBackgroundResource(int drawableRes) {
            this.backgroundResource = drawableRes;
            return this;
        }

        public Builder withLabelsClickables(boolean clickable) {
            this.labelsClickable = clickable;
            return this;
        }

        /** Kept for the API; this stand-in draws no remove cross on labels. */
        public Builder withShowCross(boolean showCross) {
            this.showCross = showCross;
            return this;
        }

        /** A colour resource id or a colour value. */
        public Builder withTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder withTextSize(int dimenRes) {
            this.textSizeRes = dimenRes;
            return this;
        }

        public Builder withLabelPadding(int dimenRes) {
            this.labelPaddingRes = dimenRes;
            return this;
        }

        public AutoLabelUISettings build() {
            return new AutoLabelUISettings(this);
        }
    }
}

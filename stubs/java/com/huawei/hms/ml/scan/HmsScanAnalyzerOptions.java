/* Stand-in for HMS Scan Kit's analyzer options (the kit is not served by Maven Central). */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    /** A photo is searched harder than a camera frame. */
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(boolean photoMode) {
        this.photoMode = photoMode;
    }

    public static class Creator {
        private boolean photoMode;

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(photoMode);
        }
    }
}

// Stand-in for the Huawei ads SDK's VideoConfiguration (the SDK is not served): video ad settings.
package com.huawei.hms.ads;

public class VideoConfiguration {
    public final int autoPlayNetwork;
    public final boolean startMuted;

    VideoConfiguration(int autoPlayNetwork, boolean startMuted) {
        this.autoPlayNetwork = autoPlayNetwork;
        this.startMuted = startMuted;
    }

    public static class Builder {
        private int autoPlayNetwork;
        private boolean startMuted;

        public Builder setAutoPlayNetwork(int network) {
            autoPlayNetwork = network;
            return this;
        }

        public Builder setStartMuted(boolean muted) {
            startMuted = muted;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(autoPlayNetwork, startMuted);
        }
    }
}

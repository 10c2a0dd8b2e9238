// Stand-in for the vivo ads SDK's AdParams (the SDK is not served): the request for one ad position.
package com.vivo.mobilead.unified.base;

public class AdParams {
    public final String posId;
    public final String wxAppid;
    public final int refreshIntervalSeconds;

    AdParams(String posId, String wxAppid, int refreshIntervalSeconds) {
        this.posId = posId;
        this.wxAppid = wxAppid;
        this.refreshIntervalSeconds = refreshIntervalSeconds;
    }

    public static class Builder {
        private final String posId;
        private String wxAppid;
        private int refreshIntervalSeconds;

        public Builder(String posId) {
            this.posId = posId;
        }

        public Builder setWxAppid(String wxAppid) {
            this.wxAppid = wxAppid;
            return this;
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            this.refreshIntervalSeconds = seconds;
            return this;
        }

        public AdParams build() {
            return new AdParams(posId, wxAppid, refreshIntervalSeconds);
        }
    }
}

// Stand-in for the Huawei ads SDK's AdParam (the SDK is not served): the request, with its error codes.
package com.huawei.hms.ads;

import java.util.HashMap;
import java.util.Map;

public class AdParam {
    /** Reported by every stand-in load: no ad to fill the slot. */
    public static final int ERROR_CODE_NO_AD = 3;

    public final Map<String, BiddingParam> biddingParams;

    AdParam(Map<String, BiddingParam> biddingParams) {
        this.biddingParams = biddingParams;
    }

    public static class Builder {
        private final Map<String, BiddingParam> biddingParams = new HashMap<>();

        public Builder addBiddingParamMap(String adId, BiddingParam param) {
            biddingParams.put(adId, param);
            return this;
        }

        public AdParam build() {
            return new AdParam(new HashMap<>(biddingParams));
        }
    }
}

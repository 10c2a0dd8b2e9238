// Stand-in for the Huawei ads SDK's BiddingInfo (the SDK is not served): the price a loaded ad won at.
package com.huawei.hms.ads;

public class BiddingInfo {
    private final Float price;

    public BiddingInfo(Float price) {
        this.price = price;
    }

    public Float getPrice() {
        return price;
    }
}

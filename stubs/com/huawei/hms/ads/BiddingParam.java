// Stand-in for the Huawei ads SDK's BiddingParam (the SDK is not served): bidding settings of one slot.
package com.huawei.hms.ads;

public class BiddingParam {
}

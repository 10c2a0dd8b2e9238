// Stand-in for the Xiaomi ads SDK's ADParams (the SDK is not served): the request for one ad slot.
package com.miui.zeus.mimo.sdk;

public class ADParams {
    public final String upId;

    ADParams(String upId) {
        this.upId = upId;
    }

    public static class Builder {
        private String upId;

        public Builder setUpId(String upId) {
            this.upId = upId;
            return this;
        }

        public ADParams build() {
            return new ADParams(upId);
        }
    }
}

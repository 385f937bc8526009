// A stand-in for the platform's DAP framework: builds a DMC client for a bucket.
package com.drarenor.dap.middleware.dmc;

public class DMCBuilder {

    public static DMCBuilder create() {
        return new DMCBuilder();
    }

    public DMC build(String uri, String userName, String password, String bucket) {
        return new DMC(uri, bucket);
    }
}

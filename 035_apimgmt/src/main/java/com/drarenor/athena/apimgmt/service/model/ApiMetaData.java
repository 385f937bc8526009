/*
 * Groups the three parts of an API version's metadata: the request, the success response and the
 * failure response. All three types implement IRequest, so each carries a header list and an
 * ApiDataName body. The no-argument constructor leaves all three null.
 */
package com.drarenor.athena.apimgmt.service.model;

public class ApiMetaData {
    private Request request;
    private ResponseSuccess response_success;
    private ResponseFailed response_failed;

    public ApiMetaData() {
    }

   /**
    * Stores the three parts as given; any of them may be null.
    */
   public ApiMetaData(Request request, ResponseSuccess response_success, ResponseFailed response_failed) {
        this.request = request;
        this.response_success = response_success;
        this.response_failed = response_failed;
   }

   public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public ResponseSuccess getResponse_success() {
        return response_success;
    }

    public void setResponse_success(ResponseSuccess response_success) {
        this.response_success = response_success;
    }

    public ResponseFailed getResponse_failed() {
        return response_failed;
    }

    public void setResponse_failed(ResponseFailed response_failed) {
        this.response_failed = response_failed;
    }

}

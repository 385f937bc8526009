/*
 * Extends BaseRequest with a single string holding a queue message, exposed through a getter and
 * setter.
 */
package com.drarenor.athena.cdme.pojo.request;

public class RouterRequest extends BaseRequest {

    private String queueMsg;

    public String getQueueMsg() {
        return queueMsg;
    }

    public void setQueueMsg(String queueMsg) {
        this.queueMsg = queueMsg;
    }
}

/*
 * Unchecked exception for a failed call that records an optional request id plus the service
 * product and service name involved; toString renders it as JSON through JsonUtil.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.util.JsonUtil;

public class EspActivityException extends RuntimeException{

    /**
     * Final, so it is fixed at construction; constructors without a reqId argument store an empty
     * string here rather than null.
     */
    private final String reqId;
    /**
     * Unlike reqId, these two stay null unless a constructor or setter fills them.
     */
    private String serviceProd;
    private String serviceName;

    public EspActivityException(String message) {
        super(message);
        this.reqId = "";
    }
    public EspActivityException(String message, String serviceProd, String serviceName){
        this(message);
        this.serviceProd = serviceProd;
        this.serviceName = serviceName;
    }

    public EspActivityException(String message, Throwable cause) {
        super(message, cause);
        this.reqId = "";
    }
    public EspActivityException(String message, Throwable cause, String serviceProd, String serviceName) {
        this(message,cause);
        this.serviceProd = serviceProd;
        this.serviceName = serviceName;
    }


    /**
     * Two plain Strings select this overload, so the first becomes reqId and the second the
     * message; an exception with only a message needs the one-argument form.
     */
    public EspActivityException(String reqId, String message) {
        super(message);
        this.reqId = reqId;
    }
    public EspActivityException(String reqId, String message, String serviceProd, String serviceName) {
        this(reqId, message);
        this.serviceProd = serviceProd;
        this.serviceName = serviceName;
    }


    public String getReqId() {
        return reqId;
    }
    public String getServiceProd() {
        return serviceProd;
    }
    public void setServiceProd(String serviceProd) {
        this.serviceProd = serviceProd;
    }
    public String getServiceName() {
        return serviceName;
    }
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public String toString(){
        return JsonUtil.getJsonString(this);
    }
}

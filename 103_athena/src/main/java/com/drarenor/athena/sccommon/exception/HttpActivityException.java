/*
 * Unchecked exception for a failed HTTP step that can also carry the raw response body; toString
 * renders the instance as JSON through JsonUtil.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.util.JsonUtil;

public class HttpActivityException extends RuntimeException{

    /**
     * Null unless given to a constructor or to setResponseBody; the message-only and
     * message-and-cause constructors leave it unset.
     */
    private String responseBody;


    public HttpActivityException(String msg){
        super(msg);
    }
    public HttpActivityException(String msg, String responseBody){
        this(msg);
        this.responseBody = responseBody;
    }
    public HttpActivityException(String msg, Throwable cause){
        super(msg,cause);
    }
    public HttpActivityException(String msg, Throwable cause, String responseBody){
        this(msg,cause);
        this.responseBody = responseBody;
    }
    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
    public String getResponseBody(){
        return responseBody;
    }

    @Override
    public String toString(){
        return JsonUtil.getJsonString(this);
    }
}

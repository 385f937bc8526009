/*
 * Unchecked exception carrying just a message; toString renders this instance as JSON through
 * JsonUtil rather than the usual class-and-message text.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.util.JsonUtil;

public class ChildWorkflowException extends RuntimeException{
    public ChildWorkflowException(String msg){
        super(msg);
    }
    @Override
    public String toString(){
        return JsonUtil.getJsonString(this);
    }
}

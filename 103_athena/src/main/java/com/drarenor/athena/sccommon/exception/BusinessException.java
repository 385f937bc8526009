/*
 * Unchecked exception holding only a message, whose toString returns the JSON that
 * JsonUtil.getJsonString produces for this instance.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.util.JsonUtil;

public class BusinessException extends RuntimeException{
    public BusinessException(String msg){
        super(msg);
    }
    @Override
    public String toString(){
        return JsonUtil.getJsonString(this);
    }
}

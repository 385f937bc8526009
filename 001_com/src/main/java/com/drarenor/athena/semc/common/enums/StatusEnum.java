/*
 * Response status codes as primitive ints: 200 for success, 9998 for business errors and 9999 for
 * system errors.
 */
package com.drarenor.athena.semc.common.enums;

public enum  StatusEnum {
    SUCCESS_STATUS(200),//成功
    BUSINESS_ERROR_STATUS(9998),//业务异常
    SYSTEM_ERROR_STATUS(9999);//系统异常


    private int statusCode;

    StatusEnum(int statusCode){
        this.statusCode = statusCode;
    }

    public int getStatusCode(){
        return statusCode;
    }

}

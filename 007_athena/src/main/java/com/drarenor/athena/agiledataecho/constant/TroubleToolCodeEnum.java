/*
 * Error definition for trouble-tool failures carrying a code, a message and a suggestion; unlike
 * ErrorCodeEnum it does no locale lookup and returns the stored texts.
 */
package com.drarenor.athena.agiledataecho.constant;

public enum TroubleToolCodeEnum {
    ECHO_901_0001("P.ADT.901.0001","解析DEBUG信息失败","请联系平台管理员");

    private String errCode;

    private String errMsg;

    private String suggestion;

    TroubleToolCodeEnum(String errCode,String errMsg,String suggestion){
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.suggestion = suggestion;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSuggestion() {
        return suggestion;
    }
}

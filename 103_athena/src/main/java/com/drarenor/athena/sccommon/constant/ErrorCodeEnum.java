/*
 * Service-composition error codes, each with a code, a message and a suggested solution, exposed
 * through IErrorCodeEnum for use in ScException.
 */
package com.drarenor.athena.sccommon.constant;

/**
 * 服务编排错误码
 */
public enum ErrorCodeEnum implements IErrorCodeEnum {

    /**
     * Querying the status of a service-composition instance failed.
     */
    INSTANCE_QUERY_ERROR("P.SC.500.0001", "查询服务编排实例状态失败", "请稍后重试，或联系技术支持人员");

    private final String code;
    private final String message;
    private final String solution;

    ErrorCodeEnum(String code, String message, String solution) {
        this.code = code;
        this.message = message;
        this.solution = solution;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getSolution() {
        return solution;
    }
}

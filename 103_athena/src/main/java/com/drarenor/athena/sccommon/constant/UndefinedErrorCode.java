/*
 * Fallback IErrorCodeEnum for failures with no defined code: each instance carries an application
 * id that getCode inserts into a fixed pattern, while the message and solution are constant texts.
 */
package com.drarenor.athena.sccommon.constant;

/**
 * 获得未定义错误类标准代码
 */

public final class UndefinedErrorCode implements IErrorCodeEnum {

    /**
     * 发生未定义得错误时，反馈错误类标准代码格式
     */
    private static final String UNDEFINED_ERROR_CODE_FORMAT = "P.%s.999.0000";

    /**
     * 应用编码
     */
    private final String appId;

    private UndefinedErrorCode(String appId){
        this.appId = appId;
    }

    /**
     * Builds a new instance on every call; nothing is cached.
     */
    public static UndefinedErrorCode getInstance(String appId){
        return new UndefinedErrorCode(appId);
    }

    /**
     * 获得错误类代碼
     *
     * @return
     */
    @Override
    public String getCode() {
        // For example, appId "sc" gives "P.sc.999.0000".
        return String.format(UndefinedErrorCode.UNDEFINED_ERROR_CODE_FORMAT, this.appId);
    }

    /**
     * 获得错误訊息
     *
     * @return
     */
    @Override
    public String getMessage() {
        return "发生未定义的异常";
    }

    /**
     * 获得解决方案
     * @return
     */
    @Override
    public String getSolution() {
        return "请稍后重试，或联系技术支持人员";
    }
}

package com.drarenor.athena.sccommon.constant;

/**
 * 错误码定义接口
 */
public interface IErrorCodeEnum {

    /**
     * 获得错误类代碼
     * @return
     */
    String getCode();

    /**
     * 获得错误訊息
     * @return
     */
    String getMessage();

    /**
     * 获得解决方案
     * @return
     */
    String getSolution();
}

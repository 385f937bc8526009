/*
 * Maps PTM error codes to default Chinese messages and builds localized BusinessExceptions through
 * Spring's MessageSource.
 */
package com.drarenor.athena.atmc.core.meta.enums.ptm;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

public enum PtmErrorCodeEnum {

    /**
     * 调用PTM数据接口限流，请在1分钟后重试
     */
    PTM_DATASOURCE_QUERY_LIMIT("P.PTM.500.1052", "当前访问量较大，请在一分钟后重试");

    private static MessageSource messageSource;

    private String errCode;

    private String errMsg;

    static {
        // Runs at class initialization, after the enum constants exist, so the Spring context must
        // already be available when this enum is first used.
        messageSource = SpringUtil.getBean(MessageSource.class);
    }

    PtmErrorCodeEnum(String errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public BusinessException getBusinessException() {
        // Resolves the message with errCode as the key in the current thread's locale, falling
        // back to errMsg when no translation exists.
        return BusinessException.create(getErrCode(), messageSource.getMessage(getErrCode(), null, getErrMsg(), LocaleContextHolder.getLocale()));
    }

    /**
     * Linear scan over values(); an unknown or null code returns null.
     */
    public static PtmErrorCodeEnum fromCode(String errorCode) {
        for (PtmErrorCodeEnum value : PtmErrorCodeEnum.values()) {
            if (value.getErrCode().equals(errorCode)) {
                return value;
            }
        }
        return null;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}

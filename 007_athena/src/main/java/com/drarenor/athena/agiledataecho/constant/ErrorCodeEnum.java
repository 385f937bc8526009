/*
 * Maps each outward-facing error to a code and a default Chinese message, and builds
 * BusinessException instances from them. The text is looked up in the Spring MessageSource by
 * error code for the current request locale, falling back to the enum's default message. The
 * MessageSource is fetched once in a static block when the enum class first loads, so the Spring
 * context must already be up before any constant is touched.
 */
package com.drarenor.athena.agiledataecho.constant;

import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

// 对外报错信息枚举
public enum ErrorCodeEnum {

    GMC_QUERY_ANNOUNCEMENT_LIST_FAIL("P.ECHO.901.0001","获取GMC公告列表失败"),
    GMC_DAP_TRANSLATORS_FAIL("P.ECHO.901.0002","GMC调用DAP翻译公告失败"),
    KM_QUERY_PURCHASED_AGILE_DATA_APPLICATION_FAIL("P.ECHO.902.0001","获取KM中租户购买的敏捷数据应用列表失败"),
    KM_QUERY_SCENE_INTENTION_FAIL("P.ECHO.902.0002","获取KM开场白示例失败"),
    ADE_GET_FILE_URL_FAIL("P.ECHO.903.0001","获取数据明细失败"),
    ADT_GET_FILE_URL_FAIL("P.ECHO.904.0001","获取快照信息失败"),
    ADE_GET_USER_CONFIG_FAIL("P.ECHO.905.0001","获取用户信息失败"),
    ADE_GET_ANALYSIS_URL_FAIL("P.ECHO.906.0001","获取解析结果失败"),
    ADE_GET_TRANS_DATA_URL_FAIL("P.ECHO.906.0002","转换数据失败"),
    AGILE_REPORT_EMPTY_DATA("P.ECHO.801.0001","无数据"),
    AGILE_REPORT_DATA_ERROR("P.ECHO.801.0001","解析呈现异常"),
    METADATA_GET_ERROR("P.UIBOT.500.0022","元数据获取异常"),
    IAM_V2_USER("P.ECHO,900.0001","获取用户信息异常"),
    EOC_V2_EMP_ID("P.ECHO,900.0002","获取员工信息异常"),
    IAM_V2_QUERY_USER("P.ECHO,900.0003","获取人员信息异常"),
    EOC_SEARCH_STAFF_INFO_FAIL("P.ECHO.900.0004","查询员工信息失败"),
    EOC_SEARCH_EOC_V2_DEPT_CASCADE_FAIL("P.ECHO.905.0005","查询所有部门信息以及部门下所有员工的信息失败"),
    IAM_GET_USERMETADATA_FAIL("P.ATMC.903.0001","请求aim根据userSid获取租户语言别设置失败，入参：{0}"),
    BOARD_NO_DATA("P.ECHO.807.0001","看板信息不存在"),;

    private String errCode;

    private String errMsg;

    //国际化处理
    private static MessageSource messageSource;

    static {
        // Resolved once and cached for all constants rather than looked up per call.
        messageSource = SpringUtil.getBean(MessageSource.class);
    }

    ErrorCodeEnum(String errCode,String errMsg){
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public BusinessException getBusinessException(){
        return BusinessException.create(this.getErrCode(),
                messageSource.getMessage(this.getErrCode(),null,this.getErrMsg(),LocaleContextHolder.getLocale()));
    }

    /**
     * Same lookup as the no-argument overload, with the error type's value passed on as an extra
     * argument.
     */
    public BusinessException getBusinessException(ErrorTypeEnum errorTypeEnum){
        return BusinessException.create(this.getErrCode(),
                messageSource.getMessage(this.getErrCode(),null,this.getErrMsg(),LocaleContextHolder.getLocale()),
                errorTypeEnum.getValue());
    }

    /**
     * This lookup has no default message, so a code absent from the message bundle makes
     * getMessage throw NoSuchMessageException; paras fill {0}-style placeholders, as in
     * IAM_GET_USERMETADATA_FAIL.
     */
    public BusinessException getBusinessExceptionWithArgs(Object... paras){
        return BusinessException.create(this.getErrCode(),messageSource.getMessage(this.getErrCode(),paras,LocaleContextHolder.getLocale()));
    }

    /**
     * Skips localization and uses the caller's text verbatim under this constant's code.
     */
    public BusinessException getBusinessException(String errorMessage){
        return BusinessException.create(this.getErrCode(),errorMessage);
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}

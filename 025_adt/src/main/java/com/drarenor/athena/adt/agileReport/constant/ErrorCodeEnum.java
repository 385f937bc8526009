/*
 * Pairs each downstream-service failure with a code string and a default Chinese message, and
 * builds BusinessException or PermissionException from them. Messages are resolved through a
 * Spring MessageSource, with the code as the key and the locale taken from LocaleContextHolder.
 * The MessageSource is fetched once in a static initializer, so the first use of the enum triggers
 * that lookup through SpringUtil.
 */
package com.drarenor.athena.adt.agileReport.constant;

import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.http.domain.calendar.model.PermissionException;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 自定义错误信息
 *
 */
public enum ErrorCodeEnum {
  /** aam的服务错误*/
  AAM_UPLOAD_AGILEDATA_FAIL("P.ADT.901.0001", "调用aam的uploadAgileReport接口上传文档失败"),
  AAM_GET_AGILEDATA_FAIL("P.ADT.901.0002", "调用aam的getAgileReportInfo接口获取文档中心敏捷数据失败"),
  AAM_DELETE_AGILEDATA_FAIL("P.ADT.901.0003", "调用aam的deleteAgileReportInfo接口删除敏捷报表数据失败"),
  AAM_BATCHDELETE_AGILEDATA_FAIL("P.ADT.901.0004", "调用aam的delete批量删除敏捷报表数据失败"),

  /** uibot */
  UIBOT_DATA_AGILEDATA_FAIL("P.ADT.901.0005", "调用uibot的补偿数据接口失败"),


  /** ade的服务错误*/
  ADE_GET_SNAPDATA_FAIL("P.ADT.902.0001", "请求ade传入sdScencDTO获取敏捷数据snapShotDTO失败"),

  /**ade 实时数据*/
  ADE_REALTIME_SNAPDATA_FAIL("P.ADT.902.0002", "503 请求ade失败"),
  ADE_REALTIME_SQL_FAIL("P.ADT.902.0003","获取查询方案的SQL失败"),
  ADE_REALTIME_TIME_OUT_FAIL("P.ADT.902.0004","503 请求ade超时"),
  /** chatBI服务错误*/
  CHATBI_QUERY_FAIL("P.ADT.903.0001", "传入文本信息获取chatBI返回结果失败,入参{text:帮我预测天气}"),

  /** km服务错误*/
  KM_GET_TITLE_FAIL("P.ADT.904.0001", "根据code获取snapData的title失败"),
  KM_GET_CODE_FAIL("P.ADT.904.0002", "获取场景code失败"),
  KM_GET_TIME_OUT_FAIL("P.ADT.904.0003", "调用km接口获取信息超时"),

  /** semc服务错误*/
  SEMC_SEND_MESSAGE_FAIL("P.ADT.905.0001", "发送sendMessageDTO失败"),



  DMCID_CAN_NOT_FIND("P.ADT.500.0001", "数据库中未查询到DmcId"),
  WHO_IS_EMPTY("P.ADT.500.0002", "who数据为空!"),
  DELETE_SNAP_IS_EMPTY("P.ADT.500.0003", "查不到该snapdata"),
  USERINFO_IS_EMPTY("P.ADT.500.0004", "用户信息不存在"),


  /** cac */
  CAC_REALTIME_FAIL("P.ADT.905.0001", "请求cac超时"),
  CAC_GET_FAIL("P.ADT.905.0002", "请求cac失败"),
  CAC_REALTIME_DECREASE_FAIL("P.ADT.905.0003", "请求cac超时"),
  CAC_DECREASE_FAIL("P.ADT.905.0004", "请求cac失败"),

  /** tdd */
  TDD_REALTIME_FAIL("P.ADT.906.0001", "请求tdd超时"),
  TDD_GET_FAIL("P.ADT.906.0002", "请求tdd失败"),

  /** echo */
  ECHO_REALTIME_FAIL("P.ADT.907.0001", "请求echo超时"),
  ECHO_GET_FAIL("P.ADT.907.0002", "请求echo失败"),

  KM_GET_PURCHASE_FAIL("P.ADT.908.0001", "根据token获取km 应用失败"),

  /** iam */
  IAM_USER_INFO_FAIL("P.ADT.910.0001", "请求IAM 获取用户信息失败"),

  UPLOAD_DMC_ERROR("P.ADT.911.0001", "请求DMC 上传附件失败 "),


  TRANS_DATA_ERROR("P.ADT.921.0001", "获取转换数据失败"),


  ;


  /**
   * Serves both as the exception code and as the MessageSource key, in the form
   * "P.ADT.<group>.<sequence>".
   */
  private String errCode;

  private String errMsg;
  private static MessageSource messageSource;

  static {
    // Runs once when the enum class loads, not per call; every builder that localizes reads this
    // shared field.
    messageSource = SpringUtil.getBean(MessageSource.class);
  }

  ErrorCodeEnum(String errCode, String errMsg) {
    this.errCode = errCode;
    this.errMsg = errMsg;
  }

  /**
   * Uses the getMessage overload with a default, so a code missing from the message bundle falls
   * back to errMsg instead of failing.
   */
  public BusinessException getBusinessException() {
    return BusinessException.create(getErrCode(),
        messageSource.getMessage(getErrCode(), null, getErrMsg(), LocaleContextHolder.getLocale()));
  }

  /**
   * Same lookup and fallback as the no-argument form, and also passes the error type's value to
   * BusinessException.create.
   */
  public BusinessException getBusinessException(ErrorTypeEnum errorTypeEnum) {
    return BusinessException.create(getErrCode(),
            messageSource.getMessage(getErrCode(), null, getErrMsg(), LocaleContextHolder.getLocale())
            , errorTypeEnum.getValue());
  }
  /**
   * Uses the overload without a default, so the code must exist in the bundle or Spring throws
   * NoSuchMessageException; paras fill the pattern's {0}, {1}… placeholders.
   */
  public BusinessException getBusinessExceptionWithArgs(Object... paras) {
    return BusinessException.create(getErrCode(),
        messageSource.getMessage(getErrCode(), paras, LocaleContextHolder.getLocale()));
  }

  /**
   * Skips the MessageSource entirely and keeps the caller's text as the message.
   */
  public BusinessException getBusinessException(String errorMessage) {
    return BusinessException.create(getErrCode(), errorMessage);
  }


  /**
   * The permission exception takes a numeric code: the digits of the code, so "P.ADT.500.0001"
   * gives 5000001.
   */
  public PermissionException getPermissionException() {
    // Integer.parseInt throws NumberFormatException if a code has no digits or too many for an
    // int; every current code yields seven digits, the largest being 9210001.
    return new PermissionException(Integer.parseInt(this.getErrCode().replaceAll("\\D", "")),
        messageSource.getMessage(getErrCode(), null, getErrMsg(), LocaleContextHolder.getLocale()));
  }

  /**
   * Same numeric code as the no-argument form, but the message is the caller's text with no
   * lookup.
   */
  public PermissionException getPermissionException(String errorMsg) {
    return new PermissionException(Integer.parseInt(this.getErrCode().replaceAll("\\D", "")),errorMsg);
  }

  public String getErrCode() {
    return errCode;
  }

  public String getErrMsg() {
    return errMsg;
  }


}

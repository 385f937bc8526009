/*
 * Two Chinese error messages: parameter-parsing internal error, metadata fetch error.
 */
package com.drarenor.athena.uibot.constant;

/**
 * 错误信息
 */
public interface ExceptionMessage {

   String SYSTEM_ERROR_PARAMETER="参数解析:系统内部异常";
   String SMART_ERROR_PARAMETER="获取元数出现异常";
}

/*
 * Writes one agile-data troubleshooting log line built from the action, code, parameter, result
 * and suggestion, at a level chosen by the code.
 */
package com.drarenor.athena.adt.util;

import com.drarenor.athena.appcore.domain.log.LogDto;

import lombok.extern.slf4j.Slf4j;

/**
 * 敏捷数据排障日志: 编码 "1" 为成功, 其它为 TroubleToolCodeEnum 的错误码
 */
@Slf4j
public class LogUtils {

    private LogUtils() {
    }

    public static void buildAgileLog(String appName, String action, String code, String param, String result, String suggestion) {
        LogDto logDto = new LogDto("agileLog action:" + action + ", code:" + code + ", param:" + param
                + ", result:" + result + ", suggestion:" + suggestion, action, appName);
        // Only code "1" logs at info; any other code, null included, logs at error.
        if ("1".equals(code)) {
            log.info(logDto.toString());
        } else {
            log.error(logDto.toString());
        }
    }
}

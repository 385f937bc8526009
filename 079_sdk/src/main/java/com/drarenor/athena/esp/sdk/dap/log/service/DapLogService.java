/*
 * Writes each DAP log record as one info line of JSON, prefixed with the current thread's id.
 */
package com.drarenor.athena.esp.sdk.dap.log.service;

import com.drarenor.athena.esp.sdk.dap.log.dto.DapLogDto;
import com.drarenor.athena.esp.sdk.util.JsonUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DapLogService {
    private static Log log = LogFactory.getLog(DapLogService.class);

    public void saveLog(DapLogDto dapLogDto) {
        log.info("[Thread.id " + Thread.currentThread().getId() + "]dap log:" + JsonUtil.toString(dapLogDto));
    }
}

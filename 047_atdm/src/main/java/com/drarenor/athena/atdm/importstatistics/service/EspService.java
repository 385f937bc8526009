/*
 * Declares one lookup that fetches base data for a query row and export message, scoped to a
 * tenant and user.
 */
package com.drarenor.athena.atdm.importstatistics.service;

import com.drarenor.athena.atdm.importstatistics.esp.api.EspResponse;
import com.drarenor.athena.atdm.importstatistics.worker.ExportFileMsg;

import java.util.Map;

public interface EspService {
    EspResponse getBaseData(Map<String, Object> qRow, ExportFileMsg eMsg, String tenantSid, String userSid);
}

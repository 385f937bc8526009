package com.drarenor.athena.apimgmt.apiservice;

import org.springframework.stereotype.Service;

/**
 * 标准资料名称导出 (injected into the DW service; its endpoint StandardDate/Export refuses every call).
 */
@Service
public class ApiMgmtStandardDataExportService {
}

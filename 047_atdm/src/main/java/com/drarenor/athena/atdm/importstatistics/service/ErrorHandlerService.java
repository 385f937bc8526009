/*
 * Declares one operation that writes an import's error rows to the HTTP response as an Excel
 * table, using the import record, header maps and the set of required field names.
 */
package com.drarenor.athena.atdm.importstatistics.service;

import com.drarenor.athena.atdm.importstatistics.entity.ImportStatistics;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public interface ErrorHandlerService {

    /**
     * 下载对应的excel错误表
     * @param importStatistics
     * @param headers
     * @param requiredFields
     * @param response
     */
    void downloadErrorTable(ImportStatistics importStatistics, List<Map> headers, Set<String> requiredFields, HttpServletResponse response);


}

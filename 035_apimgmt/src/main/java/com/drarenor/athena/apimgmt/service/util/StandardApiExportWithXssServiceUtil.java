/*
 * Static entry points for building XLSX exports of standard APIs. They create a workbook, add a
 * sheet per API version, fill summary rows from a map or a list view, delete a file and close the
 * workbook. Each call goes to the export service, which Spring places in a static field through
 * the autowired setter.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.services.ApiMgmtStandardApiExportWithXssService;
import com.drarenor.athena.apimgmt.vo.ApiListVO;

import java.io.IOException;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StandardApiExportWithXssServiceUtil extends GenericServiceUtil<ApiMgmtStandardApiExportWithXssService> {

    private static ApiMgmtStandardApiExportWithXssService service;

    @Override
    @Autowired
    public void setService(ApiMgmtStandardApiExportWithXssService pService) {
        service = pService;
    }

    public static Workbook createXSSFWorkbook() {
        // false asks the service for a regular, non-streaming workbook. The streaming variant
        // below passes true.
        return service.createXSSFWorkbook(false);
    }

    /**
     * The template as a streaming workbook, for long lists.
     */
    public static Workbook createSXSSFWorkbook() {
        return service.createXSSFWorkbook(true);
    }

    public static void createXSSFSheet(Workbook pWorkbook, StandardApiVersion pStandardApiVersion, int pNumber) {
        service.createXSSFSheet(pWorkbook, pStandardApiVersion, pNumber);
    }

    public static void setEasyApiInfo(Sheet pSheet, Map<String, Object> pApiMap) {
        service.setEasyApiInfo(pSheet, pApiMap);
    }

    public static void setEasyApiInfo(Sheet pSheet, ApiListVO pApi, int pNumber) {
        service.setEasyApiInfo(pSheet, pApi, pNumber);
    }

    public static boolean removeFile(String pFilePath) {
        return service.removeFile(pFilePath);
    }

    /**
     * A null workbook is ignored, and an IOException is only logged. This lets the call sit in a
     * finally block without throwing and replacing an earlier exception.
     */
    public static void close(Workbook pWorkbook) {
        if (pWorkbook == null) {
            return;
        }
        try {
            pWorkbook.close();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }
}

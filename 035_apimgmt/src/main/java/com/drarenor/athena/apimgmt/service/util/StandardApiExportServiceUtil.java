/*
 * Gives static access to the export service for building the standard API template workbook.
 * pSetDataName is passed straight through, and Spring fills the static field through the autowired
 * setter.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.services.ApiMgmtStandardApiExportService;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardApiExportServiceUtil extends GenericServiceUtil<ApiMgmtStandardApiExportService> {

    private static ApiMgmtStandardApiExportService service;

    @Override
    @Autowired
    public void setService(ApiMgmtStandardApiExportService pService) {
        service = pService;
    }

    public static HSSFWorkbook getTemplateFile(boolean pSetDataName) {
        return service.getTemplateFile(pSetDataName);
    }
}

/*
 * Static entry points for importing standard APIs from an uploaded spreadsheet. Each one passes
 * straight to the file read service, which Spring places in a static field through the autowired
 * setter. The calls open a workbook from the upload stream, fill a StandardApi from a sheet
 * together with the user name and locale, and return check results as lists of string maps.
 * uploadCheckResult receives those lists along with a cell position. writeImportErrorFile takes
 * them grouped by a string key, and addDuplicateDescription takes the name of the other user.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.services.ApiMgmtStandardApiFileReadService;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardApiFileReadServiceUtil extends GenericServiceUtil<ApiMgmtStandardApiFileReadService> {

    private static ApiMgmtStandardApiFileReadService service;

    @Override
    @Autowired
    public void setService(ApiMgmtStandardApiFileReadService pService) {
        service = pService;
    }

    public static Workbook getWorkBook(String pFileType, InputStream pInputStream) throws Exception {
        return service.getWorkBook(pFileType, pInputStream);
    }

    public static Map<String, String> setStandardApiBasicInfo(StandardApi pStandardApi, String pUserName, Sheet pSheet) {
        return service.setStandardApiBasicInfo(pStandardApi, pUserName, pSheet);
    }

    public static List<Map<String, String>> setStandardApi(StandardApi pStandardApi, String pUserName, Sheet pSheet, String pLocale) throws Exception {
        return service.setStandardApi(pStandardApi, pUserName, pSheet, pLocale);
    }

    /**
     * pCheckDataName is a boxed Boolean and is passed on as it is, null included, so how null is
     * read is left to the service.
     */
    public static List<Map<String, String>> setStandardApiDataName(StandardApi pStandardApi, Map<String, StandardApiDataName> pAddDataName, Sheet pSheet,
                                                                   Boolean pCheckDataName, String pLocale, boolean pSkipReview, String pUserId) throws Exception {
        // pAddDataName is the caller's own map and is passed without copying, so any change the
        // service makes to it shows in the caller's map.
        return service.setStandardApiDataName(pStandardApi, pAddDataName, pSheet, pCheckDataName, pLocale, pSkipReview, pUserId);
    }

    public static void uploadCheckResult(List<Map<String, String>> pResult, String pCheckItem, Long pWrongDescriptionId, String pDataName,
                                         int pRow, int pColumn, String pLocale) {
        service.uploadCheckResult(pResult, pCheckItem, pWrongDescriptionId, pDataName, pRow, pColumn, pLocale);
    }

    /**
     * pErrors maps a string key to its list of check results, and is handed over as it is.
     */
    public static void writeImportErrorFile(Sheet pSheet, Map<String, List<Map<String, String>>> pErrors) {
        service.writeImportErrorFile(pSheet, pErrors);
    }

    public static void addDuplicateDescription(Workbook pWorkbook, Sheet pSheet, String pDuplicateType, String pOtherUser) {
        service.addDuplicateDescription(pWorkbook, pSheet, pDuplicateType, pOtherUser);
    }
}

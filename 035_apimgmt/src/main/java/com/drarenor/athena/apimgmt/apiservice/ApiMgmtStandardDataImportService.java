/*
 * Imports standard data names from an uploaded workbook. Columns are matched to StandardDataName
 * fields by comparing the header cells in row 0 of the first sheet with each field's easypoi
 * @Excel name. Every later row is copied into a new entity by reflection and stamped as approved
 * status 4 by the current user. Each entity is updated if its data name already exists and added
 * otherwise. After the workbook is closed, the data-name search tree is reloaded and the counts of
 * added and updated rows are returned; the whole import is refused when the environment-type
 * property is set.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.hutool.core.io.file.FileNameUtil;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.common.model.dto.FileDto;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.model.StandardDataName;
import com.drarenor.athena.apimgmt.service.util.StandardApiFileReadServiceUtil;
import com.drarenor.athena.apimgmt.util.StringUtil;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 标准资料名称导入: the first sheet, headed by the @Excel names of StandardDataName, adds new data names and updates
 * existing ones; imported names are approved.
 */
@Service
@OperateAuthorityVerify
public class ApiMgmtStandardDataImportService {

    @Autowired
    private ApiMgmtStandardDataNameDao standardDataNameDao;
    @Autowired
    private ApiMgmtProp prop;
    @Autowired
    private DataNameSearchService dataNameSearchService;

    public Map<String, Object> execute(FileDto pFile) throws Exception {
        if (prop.isEnvType()) {
            throw new Exception("此操作不对外开放,请联系管理员!");
        }
        // One DataFormatter renders every cell as its displayed text, so numbers and dates arrive
        // as strings.
        DataFormatter tFormatter = new DataFormatter();
        int tAdded = 0;
        int tUpdated = 0;
        try (Workbook tWorkbook = StandardApiFileReadServiceUtil.getWorkBook(FileNameUtil.getSuffix(pFile.getFileName()), pFile.getInputStream())) {
            Sheet tSheet = tWorkbook.getSheetAt(0);
            Row tHeader = tSheet.getRow(0);
            Map<Integer, Field> tColumns = new HashMap<>();
            for (Field tField : StandardDataName.class.getDeclaredFields()) {
                Excel tExcel = tField.getAnnotation(Excel.class);
                // Fields without @Excel are skipped by the loop condition. A field is mapped to
                // every header cell bearing its name, so a repeated header ties two columns to the
                // same field.
                for (int c = 0; tExcel != null && c < tHeader.getLastCellNum(); c++) {
                    if (tExcel.name().equals(tFormatter.formatCellValue(tHeader.getCell(c)).trim())) {
                        // setAccessible lets the later reflective set write private fields.
                        tField.setAccessible(true);
                        tColumns.put(c, tField);
                    }
                }
            }
            // Row 0 is the header, so data starts at 1. getLastRowNum is inclusive, and POI
            // returns null for rows never written, which are skipped.
            for (int r = 1; r <= tSheet.getLastRowNum(); r++) {
                Row tRow = tSheet.getRow(r);
                if (tRow == null) {
                    continue;
                }
                StandardDataName tDataName = new StandardDataName();
                for (Map.Entry<Integer, Field> tColumn : tColumns.entrySet()) {
                    String tValue = tFormatter.formatCellValue(tRow.getCell(tColumn.getKey())).trim();
                    // Fields are set with strings, so every mapped field has to be String-typed or
                    // Field.set throws. A blank cell becomes null rather than an empty string; for
                    // example, "  " trims to "" and is stored as null.
                    tColumn.getValue().set(tDataName, tValue.isEmpty() ? null : tValue);
                }
                // Rows without a data name are skipped and not counted as added or updated.
                if (StringUtil.isEmptyOrSpace(tDataName.getDataName())) {
                    continue;
                }
                tDataName.setApprovedStatus(4L);
                tDataName.setApprovedAcct(ApiMgmtServiceContextHolder.getUserId());
                tDataName.setApprovedTime(LocalDateTime.now());
                tDataName.setLastUpdateTime(LocalDateTime.now());
                // Existence is checked by data name for each row. Boolean.TRUE.equals treats a
                // null answer as not existing, so such a row goes to add.
                if (Boolean.TRUE.equals(standardDataNameDao.getExist(tDataName.getDataName()))) {
                    standardDataNameDao.update(tDataName);
                    tUpdated++;
                } else {
                    // Build account and build time are filled only on the add branch.
                    tDataName.setBuildAcct(ApiMgmtServiceContextHolder.getUserId());
                    tDataName.setBuildTime(LocalDateTime.now());
                    standardDataNameDao.add(tDataName);
                    tAdded++;
                }
            }
        }
        // The reload runs after the workbook is closed, and only when the whole loop finished
        // without an exception, so the search tree sees every saved row.
        dataNameSearchService.reloadDataNameToTreeSet();
        Map<String, Object> tResponse = new HashMap<>();
        // The counts let the caller see how rows split between add and update; skipped rows are
        // not reported.
        tResponse.put("code", ValidateStateEnum.SUCCESS.getCode());
        tResponse.put("added", tAdded);
        tResponse.put("updated", tUpdated);
        return tResponse;
    }
}

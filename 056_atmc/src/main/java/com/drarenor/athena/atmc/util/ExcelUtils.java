/*
 * Turns uploaded .xls or .xlsx streams into one flat list of POI rows, builds an .xlsx file from
 * column settings and JSON records with EasyExcel, and uploads a file to the DMC service to get
 * share info. The static envProperties and messageUtils are looked up from the Spring context on
 * first use, not injected. createExcel sorts the column settings once, then derives both the
 * header labels and the field order from that one sorted list, so each data cell lines up with its
 * header.
 */
package com.drarenor.athena.atmc.util;

import com.alibaba.excel.EasyExcel;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.email.domain.AttachementDTO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.dap.middleware.dmc.DMC;
import com.drarenor.dap.middleware.dmc.DMCBuilder;
import com.drarenor.dap.middleware.dmc.model.FileInfo;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ExcelUtils {
    private final static Logger log = LoggerFactory.getLogger(ExcelUtils.class);

    /**
     * Static so the static upload path can reach it; filled by buildDmc on its first call.
     */
    private static EnvProperties envProperties;

    /**
     * Filled from the Spring context at the start of getRowList or getWorkbook when still null.
     */
    private static MessageUtils messageUtils;

    /**
     * 描述：获取IO流中的数据，组装成List《Row》对象
     *
     */
    public static List<Row> getRowList(InputStream in, String fileName, int skipRows) {
        if (messageUtils == null) {
            messageUtils = SpringUtil.getBean(MessageUtils.class);
        }
        List<Row> rowList = new ArrayList<>();
        Workbook work = null;
        // Any failure while opening the workbook, including the unsupported-extension error from
        // getWorkbook, surfaces as ATMC_CREATE_EXCEL_SHEET.
        try {
            work = getWorkbook(in, fileName);
        } catch (Exception e) {
            throw ErrorCodeEnum.ATMC_CREATE_EXCEL_SHEET.getBusinessException();
        }
        Sheet sheet = null;
        Row row = null;
        // Rows from every sheet are appended in sheet order into one list, with no marker of which
        // sheet a row came from.
        for (int i = 0; i < work.getNumberOfSheets(); i++) {
            sheet = work.getSheetAt(i);
            if (sheet == null) {
                continue;
            }
            for (int j = sheet.getFirstRowNum(); j <= sheet.getLastRowNum(); j++) {
                row = sheet.getRow(j);
                // skipRows is compared with the absolute row index and applies again on each
                // sheet, so skipRows = 1 drops row 0 of every sheet; rows POI has no object for
                // are skipped too.
                if (row == null || j < skipRows) {
                    continue;
                }
                rowList.add(row);
            }
        }
        try {
            work.close();
        } catch (IOException e) {
            throw ErrorCodeEnum.ATMC_CLOSE_EXCEL_SHEET.getBusinessException();
        }
        return rowList;
    }

    /**
     * 获取Excel文件内容
     *
     */
    private static Workbook getWorkbook(InputStream in, String fileName) throws Exception {
        if (messageUtils == null) {
            messageUtils = SpringUtil.getBean(MessageUtils.class);
        }
        Workbook book = null;
        // The extension is taken from the last dot and compared case-sensitively, so "a.XLSX" is
        // rejected; a name with no dot makes substring(-1) throw, which getRowList turns into
        // ATMC_CREATE_EXCEL_SHEET.
        String filetype = fileName.substring(fileName.lastIndexOf("."));
        if (".xls".equals(filetype)) {
            book = new HSSFWorkbook(in);
        } else if (".xlsx".equals(filetype)) {
            book = new XSSFWorkbook(in);
        } else {
            throw ErrorCodeEnum.ATMC_UPLOAD_EXCEL.getBusinessException();
        }
        return book;
    }

    /**
     * 生成excel表格文件
     *
     * @return : java.io.File
     *
     */
    public static File createExcel(AttachementDTO attachementDTO, String langName) {

        //表头排序
        List<PtmBacklogMessageDTO.excelSettingDTO> excelSetting = attachementDTO.getMetadata().stream()
                .sorted(Comparator.comparing(PtmBacklogMessageDTO.excelSettingDTO::getSequence, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());

        //构建表头
        List<List<String>> excelHead = Lists.newArrayList();
        // Adds one single-label header list per setting, in the sorted order, where settings with
        // a null sequence come last.
        parseExcelHead(langName, excelSetting, excelHead);

        // Built from the same sorted list as the header, so column i of the data matches header i.
        List<String> fieldList = excelSetting.stream().map(PtmBacklogMessageDTO.excelSettingDTO::getField).collect(Collectors.toList());

        //excel内容数据
        List<List<Object>> excelData = parseExcelData(fieldList, attachementDTO.getData());

        //构建表格
        String fileName = attachementDTO.getFileName() + ".xlsx";
        // The name is relative, so the file is created in the process working directory.
        File file = new File(fileName);
        // Writes a single sheet named "sheet" with one header row followed by one row per record.
        EasyExcel.write(file).head(excelHead).sheet("sheet")
                .doWrite(excelData);
        return file;
    }

    /**
     * 解析表头
     *
     */
    private static void parseExcelHead(String langName, List<PtmBacklogMessageDTO.excelSettingDTO> excelSetting, List<List<String>> excelHead) {
        for (PtmBacklogMessageDTO.excelSettingDTO excelSettingDTO : excelSetting) {
            String fieldName;
            // The language label is used only when the setting has a language object whose
            // fieldName map is non-empty and holds langName. For example, {"en_US":"Name"} with
            // langName "zh_CN" falls back to the plain fieldName.
            if (ObjectUtils.isNotEmpty(excelSettingDTO.getLanguage()) && ObjectUtils.isNotEmpty(excelSettingDTO.getLanguage().getFieldName())) {
                JSONObject nameJSONObject = excelSettingDTO.getLanguage().getFieldName();
                if (nameJSONObject.containsKey(langName)) {
                    fieldName = nameJSONObject.getString(langName);
                } else {
                    fieldName = excelSettingDTO.getFieldName();
                }
            } else {
                fieldName = excelSettingDTO.getFieldName();
            }
            // Each header entry is a one-element list, which EasyExcel treats as a single header
            // row for that column.
            excelHead.add(new ArrayList(Collections.singletonList(fieldName)));
        }
    }

    /**
     * 解析表格数据
     *
     */
    private static List<List<Object>> parseExcelData(List<String> fieldList, List<JSONObject> dataList) {
        List<List<Object>> excelData = new ArrayList<>();
        excelData.addAll(parseExcelRowData(fieldList, dataList));
        return excelData;
    }

    /**
     * 解析每行表格数据
     *
     */
    private static List<List<Object>> parseExcelRowData(List<String> fieldList, List<JSONObject> dataList) {
        List<List<Object>> excelDataList = new ArrayList<>();
        for (JSONObject dataJSONObject : dataList) {
            List<Object> list = Lists.newArrayList();
            for (String field : fieldList) {
                // A missing key becomes an empty string, so every row has exactly fieldList.size()
                // cells; fields [a, b] with record {a:1} give [1, ""].
                Object object = dataJSONObject.containsKey(field) ? dataJSONObject.get(field) : "";
                list.add(object);
            }
            excelDataList.add(list);
        }
        return excelDataList;
    }

    /**
     * 上传excel
     *
     * @return com.drarenor.dap.middleware.dmc.model.ShareInfo
     */
    public static ShareInfo uploadExcel(File file) throws Exception {
        log.info("ExcelUtils start invoke dmc server for upload file, file:{}", file);
        // A null or non-existent file returns null without contacting DMC.
        if (null != file && file.exists()) {
            try (InputStream input = Files.newInputStream(file.toPath())) {
                // The buffer is sized from available() and filled by one read; an empty result is
                // only logged and the upload still goes ahead.
                byte[] bytes = new byte[input.available()];
                int readLine = input.read(bytes);
                if (readLine <= 0) {
                    log.info("ExcelUtils upload excel file is empty");
                }
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFileName(file.getName());
                // The extension is always sent as xlsx, whatever the file name says.
                fileInfo.setExtension("xlsx");
                // buildDmc is an instance method, so a throwaway instance is created to call it.
                ExcelUtils excelUtils = new ExcelUtils();
                DMC instance = excelUtils.buildDmc();
                FileInfo uploadFile = instance.upload(bytes, fileInfo);
                // The id of the stored file is used to create a share, which is returned to the
                // caller.
                return instance.share(uploadFile.getId());
            } catch (Exception e) {
                // Errors are logged and rethrown unchanged to the caller.
                log.error("ExcelUtils upload excel occur error", e);
                throw e;
            }
        }
        return null;
    }

    /**
     * Builds a new DMC client on each call from the configured URI and app id plus fixed account
     * credentials; envProperties is fetched from Spring only once.
     */
    private DMC buildDmc() {
        if (envProperties == null) {
            envProperties = SpringUtil.getBean(EnvProperties.class);
        }
        return DMCBuilder.create().build(envProperties.getIamDmcUri(), "entrance", "<DMC_PASSWORD>",
                envProperties.getSemcAppId());
    }

}

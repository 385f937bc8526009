/*
 * Sends a stored import-error workbook back to an HTTP client as an xlsx download.
 * downloadErrorTable checks that the record has a failed-file path, sets the response headers
 * using the localized, URL-encoded name from getFileName, and then fetches the file bytes from the
 * DMC file service through getErrorTableInputStream. It parses the workbook with POI and relabels
 * the first header row from the field keys in the second row, using the caller's key-to-name map
 * and required-field set. The result is streamed to the response, and no state is kept between
 * calls.
 */
package com.drarenor.athena.atdm.importstatistics.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.importstatistics.configuration.DMCConfig;
import com.drarenor.athena.atdm.importstatistics.entity.DMCTokenBean;
import com.drarenor.athena.atdm.importstatistics.entity.ImportStatistics;
import com.drarenor.athena.atdm.importstatistics.service.ErrorHandlerService;
import com.drarenor.athena.atdm.importstatistics.service.helpler.ExcelHelper;
import com.drarenor.athena.atdm.importstatistics.util.excel.ExcelTypeEnum;
import com.drarenor.athena.atdm.importstatistics.util.excel.ExcelUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class RabbitErrorHandlerServiceImpl implements ErrorHandlerService {

    private static final Logger log = LoggerFactory.getLogger(RabbitErrorHandlerServiceImpl.class);

    @Autowired
    RabbitTemplate rabbitTemplate;

    @Resource
    RestTemplate dmcRestTemplate;

    @Autowired
    DMCConfig dmcConfig;

    @Autowired
    DMCTokenBean dmcTokenBean;

    @Autowired
    ExcelHelper excelHelper;

    @Value(value="${rest-url.dmc}")
    private String dmcUrl;

    @Value(value = "${rest-url.appToken}")
    private String appToken;

    private final String EXCEL_SUFFIX = ".xlsx";

    private final String BASE_URL = this.getClass().getClassLoader().getResource("").getFile();

    private final String PACKAGE_NAME = "importError";

    /**
     * Entry keys read from each caller-supplied header map: the field key and its display name.
     */
    private final String HEADER_KEY = "key";

    private final String HEADER_NAME = "name";

    private final String SHEET_NAME = "sheet1";

    /**
     * 获取excel错误表数据
     * @param failedUrl
     * @return
     */
    private InputStream getErrorTableInputStream(String failedUrl) {
        HttpHeaders headers = new HttpHeaders();
        // The user token is read from the shared token bean on every call. Together with the app
        // token it authenticates the request to the file service.
        headers.add("digi-middleware-auth-user", dmcTokenBean.getToken());
        headers.add("digi-middleware-auth-app", appToken);
        List<MediaType> list = new ArrayList();
        list.add(MediaType.parseMediaType(ExcelTypeEnum.XLSX.value()));
        headers.setAccept(list);
        // The path is built as base URL, bucket, then the stored path. For example, failedUrl
        // "x/err.xlsx" ends in "/download/x/err.xlsx".
        String url = dmcUrl + "/api/dmc/v2/file/" + dmcConfig.getBucket() + "/download/" + failedUrl;
        ResponseEntity<byte[]> restRes = dmcRestTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
        // The whole file body is held in memory before it is parsed.
        return new ByteArrayInputStream(restRes.getBody());
    }

    @Override
    public void downloadErrorTable(ImportStatistics importStatistics, List<Map> headers, Set<String> requiredFields, HttpServletResponse response) {
        String failedUrl = importStatistics.getFailedUrl();
        // A missing path is rejected before any response header is set.
        if(StringUtils.isEmpty(failedUrl)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0074.getErrCode(),"没有生成对应的文档");
        }

        response.setContentType(ExcelTypeEnum.XLSX.value());
        response.setCharacterEncoding("utf-8");

        // The name and headers are set before anything is written, because headers cannot change
        // once the output stream has been written to.
        String formFileName = getFileName(importStatistics);
        response.addHeader("Content-Disposition", "attachment;filename=" + formFileName + EXCEL_SUFFIX);
        // Exposing the header lets cross-origin browser scripts read the file name.
        response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");

        InputStream inputStream = getErrorTableInputStream(failedUrl);
        XSSFWorkbook wb;
        try {
            wb = new XSSFWorkbook(inputStream);
        } catch (IOException e) {
            // Only the IOException is wrapped, with the master id for tracing. Other exceptions
            // propagate unchanged.
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0075.getErrCode(),"解析excel失败" + "masterid:" + importStatistics.getMasterId());
        }
        Sheet sheet = wb.getSheetAt(0);
        // Row 0 holds the visible labels and row 1 holds the field keys used for lookup.
        Row headRow1 = sheet.getRow(0);
        Row headRow2 = sheet.getRow(1);
        Map<String, String> headerMap = new HashMap<>();
        if(!CollectionUtils.isEmpty(headers)) {
            // Collectors.toMap throws if two entries share a key.
            headerMap = headers.stream().collect(Collectors.toMap(s -> (String)s.get(HEADER_KEY),s -> (String)s.get(HEADER_NAME)));
        }
        if(!CollectionUtils.isEmpty(headerMap)) {
            // getLastCellNum is one past the last cell index, so every column of row 0 is visited.
            for (int i = 0; i < headRow1.getLastCellNum(); i++) {
                Cell cell1 = headRow1.getCell(i);
                Cell cell2 = headRow2.getCell(i);
                String langVal = headerMap.get(cell2.getStringCellValue());
                // If a key such as "qty" has no mapped name, the existing row-0 label is kept.
                langVal = StringUtils.isEmpty(langVal) ? cell1.getStringCellValue() : langVal;
                // The required mark is added only when the set is non-empty and contains this
                // column's key. Every other column gets the plain label.
                if (CollectionUtils.isEmpty(requiredFields) || !requiredFields.contains(cell2.getStringCellValue())) {
                    cell1.setCellValue(langVal);

                }else {
                    cell1.setCellValue(ExcelUtil.addRequiredMark(wb, langVal));
                }
            }
        }

        // The output stream is closed by try-with-resources. The workbook is closed here on
        // success, or in the catch block on failure.
        try (OutputStream os = response.getOutputStream()){
            wb.write(os);
            wb.close();
        } catch (IOException e) {
            if(null != wb) {
                try {
                    wb.close();
                } catch (IOException ex) {
                    log.error("关闭wb异常",ex);
                }
            }
            // Write failures are only logged, so the client may receive a partial or empty body.
            log.error("导出异常数据写入文件异常",e);
        }
    }

    // 生成下载excel名称
    private String getFileName(ImportStatistics importStatistics) {
        // activityName is parsed as a JSON object whose keys are locale codes.
        JSONObject jsonObject = JSON.parseObject(importStatistics.getActivityName());
        String fileName = "";
        String locale = importStatistics.getLocale();
        // zh_CN and any locale not listed here both use the "default" entry.
        switch(locale) {
            case "zh_CN":
                //zh_CN取default
                fileName = jsonObject.getString("default");
                break;
            case "zh_TW":
                fileName = jsonObject.getString("zh_TW");
                break;
            case "en_US":
                fileName = jsonObject.getString("en_US");
                break;
            default:
                //默认取default
                fileName = jsonObject.getString("default");
        }
        // The time uses underscores instead of colons so the generated name avoids colon
        // characters.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
        String formatTime = simpleDateFormat.format(importStatistics.getCreateTime());
        fileName = fileName + " " + formatTime;
        try {
            // If encoding fails, the unencoded name is kept. UTF-8 is always supported, though.
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // URLEncoder turns spaces into "+", and this replaces them, so "A B" becomes "A%20B" in
        // the download name.
        fileName = fileName.replaceAll("\\+", "%20");
        return fileName;
    }




}

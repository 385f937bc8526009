/*
 * Streams a previously exported Excel file from the DMC service into the HTTP response as an
 * attachment download. The DTO supplies the file URL and base name. A missing URL fails with a
 * business error before anything is written. Otherwise the content headers are set, the file name
 * is URL-encoded for Content-Disposition, and the bytes are copied across.
 */
package com.drarenor.athena.atdm.importstatistics.service.impl;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.importstatistics.configuration.DMCConfig;
import com.drarenor.athena.atdm.importstatistics.dto.ExportStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.entity.DMCTokenBean;
import com.drarenor.athena.atdm.importstatistics.service.DmcService;
import com.drarenor.athena.atdm.importstatistics.service.ErrorHandlerService;
import com.drarenor.athena.atdm.importstatistics.service.helpler.ExcelHelper;
import com.drarenor.athena.atdm.importstatistics.util.MessageUtil;
import com.drarenor.athena.atdm.importstatistics.util.excel.ExcelTypeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ExportStatisticsDomainService {

    private static final Logger log = LoggerFactory.getLogger(ExportStatisticsDomainService.class);


    @Autowired
    ExcelHelper excelHelper;

    @Autowired
    @Qualifier("rabbitErrorHandlerServiceImpl")
    ErrorHandlerService errorHandlerService;

    @Autowired
    DMCConfig dmcConfig;

    @Autowired
    DMCTokenBean dmcTokenBean;

    @Autowired
    DmcService dmcService;

    private static final String EXCEL_SUFFIX = ".xlsx";


    //下载导出文件
    public void downloadExportFile(ExportStatisticsDTO exportStatisticsDTO, HttpServletResponse response) {
        String fileUrl = exportStatisticsDTO.getFileUrl();
        // StringUtils.isEmpty treats both null and "" as missing, so either one stops the download
        // here.
        if(StringUtils.isEmpty(fileUrl)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0066.getErrCode(), MessageUtil.getMessage("delivery.notFoundExportExcel"));
        }

        // The content type and encoding are set before any bytes go out, so they travel with the
        // response headers.
        response.setContentType(ExcelTypeEnum.XLSX.value());
        response.setCharacterEncoding("utf-8");

        // The suffix is always .xlsx, and a null file name yields "null.xlsx".
        String formFileName = exportStatisticsDTO.getFileName() + EXCEL_SUFFIX;
        try (InputStream inputStream = dmcService.getExportFileInputStream(fileUrl);
             OutputStream os = response.getOutputStream()) {

            // URLEncoder produces form encoding, which turns spaces into '+' and a literal '+'
            // into %2B. The next line then rewrites each '+' to %20, so "a b.xlsx" becomes
            // "a%20b.xlsx".
            formFileName = URLEncoder.encode(formFileName, "UTF-8");
            formFileName = formFileName.replaceAll("\\+", "%20");
            response.addHeader("Content-Disposition", "attachment;filename=" + formFileName);
            // Without this header, cross-origin browser scripts cannot read Content-Disposition to
            // learn the file name.
            response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");
            // Try-with-resources closes both the DMC stream and the response stream after the
            // copy, even if it throws.
            IOUtils.copy(inputStream, os);
        } catch (IOException e) {
            // A read or write failure is only logged, and the method returns normally.
            log.error("导出异常数据写入文件异常",e);
        }
    }
}

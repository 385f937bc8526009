/*
 * Handles job bench report data through JobBenchService in three ways: importing rows from an
 * uploaded Excel file, paging the import history, and exporting the current data as an Excel
 * download. The import reads the file by its id, rejects a sheet with no rows, trims the name
 * fields in place and passes the rows to the service, whose ImportExcelResp becomes the success
 * payload. The two JSON handlers turn exceptions into a SYSTEM_ERROR response with a localized
 * message. The export writes straight to the servlet stream and rethrows its exceptions instead.
 */
package com.drarenor.athena.semc.controller.bench;

import com.alibaba.excel.EasyExcel;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.bench.JobBenchImport;
import com.drarenor.athena.semc.entity.portal.LabelSystemDataImport;
import com.drarenor.athena.semc.service.bench.JobBenchService;
import com.drarenor.athena.semc.service.bench.impl.JobBenchWriteHandler;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.bench.JobBenchExportVo;
import com.drarenor.athena.semc.vo.bench.JobBenchImportVo;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 作业工作台可视化报表数据导入
 */
@RestController
@RequestMapping("/semc/job/bench/")
public class JobBenchImportController {

    private static final Logger log = LoggerFactory.getLogger(JobBenchImportController.class);

    /**
     * Service used for reading the file, importing rows, querying import records and assembling
     * the export data.
     */
    @Autowired
    JobBenchService jobBenchService;

    @Resource
    private MessageUtils messageUtils;

    /**
     * 作业工作台可视化报表数据导入
     *
     * @param req
     * @return
     */
    @PostMapping("/importReport")
    public ResponseEntity<BaseResultDTO<ImportExcelResp>> importReport(@RequestBody LabelSystemDataImport req) {
        // A missing file id fails fast with PARAM_MISSING_ERROR before any file is read. This is
        // the only failure in the class that returns a fixed, non-localized message.
        if(StringUtils.isEmpty(req.getFileId())) {
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_MISSING_ERROR.intValue(),"file code cannot be empty");
        }
        ImportExcelResp excelResp = new ImportExcelResp();
        try {
            // 读取excel数据
            List<JobBenchImportVo> excelVoList = jobBenchService.readExcel(req.getFileId());
            // Covers both a null and an empty list from readExcel, so a file with no data rows is
            // reported as an illegal parameter instead of importing nothing.
            if(CollectionUtils.isEmpty(excelVoList)){
                String error = messageUtils.getMessage("error.message.import.cannot.be.empty");
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(), error);
            }
            // 去除首尾空格
            excelVoList  = trimDataList(excelVoList);
            // 导入数据
            excelResp = jobBenchService.importReport(excelVoList);
            return ResponseEntityWrapperUtil.wrapperOk(excelResp);
        } catch (Exception e) {
            // Any failure while reading, trimming or importing lands here. The stack trace is
            // logged, and the caller sees only the generic system-error message.
            log.error("JobBenchImportController import excel exception", e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(),messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * Trims leading and trailing whitespace from the bench, job and lane names of each row,
     * changing the rows in place and returning the same list. Null and empty names are skipped. A
     * whitespace-only name such as "   " passes isNotEmpty and becomes an empty string, while "
     * Bench A " becomes "Bench A". All other fields are left as they are.
     */
    public List<JobBenchImportVo> trimDataList(List<JobBenchImportVo> excelVoList) {
        for (JobBenchImportVo excelVo : excelVoList) {
            if (StringUtils.isNotEmpty(excelVo.getBenchName())){
                excelVo.setBenchName(excelVo.getBenchName().trim());
            }
            if (StringUtils.isNotEmpty(excelVo.getJobName())){
                excelVo.setJobName(excelVo.getJobName().trim());
            }
            if (StringUtils.isNotEmpty(excelVo.getLaneName())){
                excelVo.setLaneName(excelVo.getLaneName().trim());
            }
        }
        return excelVoList;
    }

    /**
     * 查询导入记录列表
     * @param queryImportRecordReq
     * @return
     */
    @PostMapping("/queryImportRecord")
    public ResponseEntity<BaseResultDTO<PageInfoResp<JobBenchImport>>> queryImportRecord(@RequestBody @Valid QueryImportRecordReq queryImportRecordReq){
        try {
            // 校验时间格式
            if ((StringUtils.isNotBlank(queryImportRecordReq.getStartTime()) && !DateUtils.validateDate(queryImportRecordReq.getStartTime(), "yyyy-MM-dd HH:mm:ss"))
                    || (StringUtils.isNotBlank(queryImportRecordReq.getEndTime()) && !DateUtils.validateDate(queryImportRecordReq.getEndTime(), "yyyy-MM-dd HH:mm:ss"))){
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR.intValue(),messageUtils.getMessage("error.message.common.param-illegal"));
            }
            // Paging and filtering are left to the service, which receives the validated request
            // unchanged.
            PageInfoResp<JobBenchImport> pageInfoResp = jobBenchService.queryImportRecord(queryImportRecordReq);
            return ResponseEntityWrapperUtil.wrapperOk(pageInfoResp);
        } catch (Exception e) {
            log.error("JobBenchImportController queryImportRecord exception",e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(),messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 作业工作台可视化报表导出
     * @param response
     */
    @GetMapping("/exportReport")
    public void exportReport(HttpServletResponse response){
        try {
            // The data is fetched before any header is set, so a failure in the service leaves the
            // response untouched for the framework to report.
            List<JobBenchExportVo> excelVoList = jobBenchService.exportReport();
            // LocalDate.now() prints as an ISO date, and removing the dashes leaves eight digits.
            // The result is a name of the form prefix_yyyyMMdd.xlsx, dated in the server's default
            // time zone.
            String filename = "作业工作台_" + LocalDate.now().toString().replace("-","")+ ".xlsx";
            response.setContentType("application/vnd.ms-excel");
            response.setCharacterEncoding("utf-8");
            // The UTF-8 bytes of the name are reread as ISO-8859-1, so each byte maps to one
            // character. This lets the header carry the raw UTF-8 bytes of the non-ASCII file name
            // unchanged.
            response.setHeader("Content-disposition", "attachment;filename=" + new String(filename.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));;
            // The headers must already be set at this point, because writing to the output stream
            // commits the response. relativeHeadRowIndex(1) places the header one row down,
            // leaving the top row of the sheet free. Both registered write handlers run while the
            // sheet is produced.
            EasyExcel.write(response.getOutputStream(), JobBenchExportVo.class).registerWriteHandler(Utils.initHorizontalCell()).sheet("作业工作台").relativeHeadRowIndex(1).registerWriteHandler(new JobBenchWriteHandler()).doWrite(excelVoList);
        } catch (Exception e) {
            log.error("JobBenchImportController exportReport exception",e);
            // Wrapped as an unchecked exception because a void stream download has no body to
            // carry a failure result. Part of the file may already have been written by the time
            // the framework handles it.
            throw new RuntimeException(e);
        }
    }
}

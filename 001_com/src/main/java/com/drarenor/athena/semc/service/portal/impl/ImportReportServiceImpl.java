/*
 * Keeps import records and moves Excel files through the DMC document store. Reading downloads a
 * file by id from DMC, parses only its first sheet with EasyExcel into row objects and returns
 * them. Uploading reads a local file, stores it in DMC and returns the share info. Records are
 * saved through the inherited MyBatis-Plus service and queried for the tenant of the logged-in
 * user, either as a full fine-report list or as a page filtered by scene, creator and time window.
 * Each DMC call builds its own client, and failures are logged and rethrown unchecked.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.event.SyncReadListener;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.FolderTypeEnum;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.common.ImportRecord;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.mapper.common.ImportRecordMapper;
import com.drarenor.athena.semc.service.portal.IImportRecordService;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.vo.common.ImportRecordResp;
import com.drarenor.athena.semc.vo.portal.ImportExcelVo;
import com.drarenor.athena.semc.vo.portal.ImportLabelExcelVo;
import com.drarenor.dap.middleware.dmc.DMC;
import com.drarenor.dap.middleware.dmc.DMCBuilder;
import com.drarenor.dap.middleware.dmc.model.FileInfo;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;

import io.github.linpeilie.Converter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportReportServiceImpl extends ServiceImpl<ImportRecordMapper, ImportRecord> implements IImportRecordService {

    private static final Logger log = LoggerFactory.getLogger(ImportReportServiceImpl.class);

    /**
     * Supplies the DMC base URI and the SEMC app id used to build clients and preview links.
     */
    @Resource
    private EnvProperties envProperties;

    /**
     * Used for the tenant-scoped selects, while inserts go through the inherited save instead.
     */
    @Autowired
    ImportRecordMapper importRecordMapper;

    /**
     * Maps each ImportRecord to an ImportRecordResp before the preview link is added.
     */
    @Resource
    private Converter converter;

    /**
     * Placed between the DMC base URI and the trimmed file id to form each record's preview link.
     */
    public static final String DMC_FILE_PREVIEW_PATH = "/api/dmc/v2/file/intelligententry/preview/";


    @Override
    public void insertImportRecord(ImportRecord importRecord) {
        // The inherited MyBatis-Plus save inserts the row; its boolean result is dropped, so a
        // caller learns of failure only through an exception.
        save(importRecord);
    }

    @Override
    public List<ImportExcelVo> readExcel(String fileId) {
        // A new client is built per call; nothing is cached between reads.
        DMC dmcInstance = buildDmc();
        try {

            // The whole file is held in memory before parsing starts.
            byte[] byteArray = dmcInstance.download(fileId);
            ByteArrayInputStream input=new ByteArrayInputStream(byteArray);
            // The synchronous listener collects each parsed row into its own list, which is read
            // back once the sheet is done.
            SyncReadListener excelListener = new SyncReadListener();

            // Only sheet 0 is read, with one header row, so data starts at the second row and
            // columns map onto ImportExcelVo.
            ExcelReader excelReader = EasyExcelFactory.read(input).build();

            //读取数据
            excelReader.read(new ReadSheet[]{EasyExcelFactory.readSheet(0).head(
                    ImportExcelVo.class).headRowNumber(1).registerReadListener(excelListener).build()});

            // Releases reader resources; the rows are already in the listener because read returns
            // only after the sheet is parsed.
            excelReader.finish();
            // Unchecked cast; the elements are ImportExcelVo because the sheet was read with that
            // head class.
            List<ImportExcelVo> excelVoList = doReadSync(excelListener);

            return excelVoList;
        } catch (Exception e) {
            // Any download or parse failure is logged and wrapped, so callers only ever see a
            // RuntimeException.
            log.error("FineReportServiceImpl read excel occur error",e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<ImportLabelExcelVo> readLabelExcel(String fileId) {
        DMC dmcInstance = buildDmc();
        try {

            byte[] byteArray = dmcInstance.download(fileId);
            ByteArrayInputStream input=new ByteArrayInputStream(byteArray);
            SyncReadListener excelListener = new SyncReadListener();

            // Same flow as readExcel, but the sheet is read with two header rows, so label data
            // starts at the third row of sheet 0.
            ExcelReader excelReader = EasyExcelFactory.read(input).build();

            //读取数据
            excelReader.read(new ReadSheet[]{EasyExcelFactory.readSheet(0).head(
                    ImportLabelExcelVo.class).headRowNumber(2).registerReadListener(excelListener).build()});

            excelReader.finish();
            List<ImportLabelExcelVo> excelVoList = doReadSync(excelListener);

            return excelVoList;
        } catch (Exception e) {
            log.error("read label excel occur error",e);
            throw new RuntimeException(e);
        }
    }

    private DMC buildDmc() {
        // Builds a client from the configured URI and app id plus two fixed string arguments.
        return DMCBuilder.create().build(envProperties.getDmcUri(),"entrance","<DMC_PASSWORD>",envProperties.getSemcAppId());
    }

    private static <T> List<T> doReadSync(SyncReadListener listener) {
        // The double cast through List<?> lets the untyped listener list be returned as List<T>;
        // the element type depends on the head class given to the reader.
        return (List<T>) (List<?>) listener.getList();
    }

    @Override
    public ShareInfo uploadExcel(File file) {
        // Try-with-resources closes the stream whether the upload succeeds or throws.
        try (InputStream input = Files.newInputStream(file.toPath())) {
            //读取文件内容到buffer
            byte[] bytes = new byte[input.available()];
            // A single read fills a buffer sized by available(), and the byte count is used only
            // for the log check below.
            int readLine = input.read(bytes);
            // An empty read is only logged; the upload still goes ahead.
            if(readLine <= 0) {
                log.info("upload excel file is empty");
            }
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileName(file.getName());
            // The extension is always xlsx, whatever the local file name ends with.
            fileInfo.setExtension("xlsx");
            return uploadAndShareFile(bytes, fileInfo);
        } catch (Exception e) {
            log.error("upload excel occur error",e);
            throw new RuntimeException(e);
        }
    }

    private ShareInfo uploadAndShareFile(byte[] bytes, FileInfo fileInfo) throws Exception {
        DMC instance = buildDmc();
        // Upload comes first so DMC assigns the id that the share call needs.
        FileInfo uploadFile = instance.upload(bytes, fileInfo);
        return instance.share(uploadFile.getId());
    }

    @Override
    public List<ImportRecord> queryOperatorList() {
        try {
            QueryWrapper<ImportRecord> condition = new QueryWrapper<>();
            // Returns fine-report records for the tenant of the user in the current auth context;
            // there is no paging, so every matching row is loaded.
            condition.eq("obj_type",FolderTypeEnum.FINE_REPORT.getValue())
                    .eq("tenant_id",AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            List<ImportRecord> importRecords = importRecordMapper.selectList(condition);
            return importRecords;
        }catch (Exception e) {
            log.error("ImportReportServiceImpl query operator list occur error",e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public PageInfoResp<ImportRecordResp> queryImportRecord(QueryImportRecordReq queryImportRecordReq, Integer sceneFlag) {
        try {
            QueryWrapper<ImportRecord> condition = new QueryWrapper<>();
            //根据用户id筛选
            if (CollectionUtils.isNotEmpty(queryImportRecordReq.getUserIdList())) {
                // Optional creator filter; a null or empty list keeps records from all users.
                condition.in("create_user_id",queryImportRecordReq.getUserIdList());
            }

            //根据创建时间筛选
            if (StringUtils.isBlank(queryImportRecordReq.getStartTime()) || StringUtils.isBlank(queryImportRecordReq.getEndTime())) {
                // If either bound is blank, both are replaced by a window from one year ago up to
                // now, so a start time sent without an end time is ignored.
                String currentDate = DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
                condition.ge("create_time", DateUtils.addDate(currentDate,"yyyy-MM-dd HH:mm:ss",-1,"year"));
                condition.le("create_time", currentDate);
            }else {
                // With both bounds given they are used as passed, inclusive at each end.
                condition.ge("create_time",queryImportRecordReq.getStartTime());
                condition.le("create_time",queryImportRecordReq.getEndTime());
            }
            // The scene flag selects the record type, the tenant comes from the auth context, and
            // results are ordered newest first.
            condition.eq("obj_type",sceneFlag).eq("tenant_id",AppAuthContextHolder.getContext().getAuthoredUser().getTenantId())
                    .orderByDesc("create_time");
            PageInfoResp<ImportRecordResp> pageInfoResp = new PageInfoResp<>();
            // MyBatis-Plus pages start at 1, so pageNum 2 with pageSize 10 returns rows 11 to 20
            // of the ordered result.
            Page<ImportRecord> pageResult = importRecordMapper.selectPage(new Page<>(queryImportRecordReq.getPageNum(),queryImportRecordReq.getPageSize()),condition);
            if (pageResult == null || CollectionUtils.isEmpty(pageResult.getRecords())) {
                // With no rows, an empty response with no page fields set is returned rather than
                // zero totals.
                return pageInfoResp;
            }
            List<ImportRecordResp> respList = pageResult.getRecords().stream().map(x -> {
                ImportRecordResp resp = converter.convert(x,ImportRecordResp.class);
                // Example: file id " f1 " gives the DMC URI followed by DMC_FILE_PREVIEW_PATH and
                // then f1; a null file id ends in an exception that the catch below wraps.
                resp.setFileUrl(envProperties.getDmcUri() + DMC_FILE_PREVIEW_PATH + x.getFileId().trim());
                return resp;
            }).collect(Collectors.toList());
            // The long totals pass through String to int; a value beyond int range throws
            // NumberFormatException, which is wrapped like other errors.
            pageInfoResp.setTotalPages(Integer.parseInt(String.valueOf(pageResult.getPages())));
            // Page number and size echo the request values.
            pageInfoResp.setPageNo(queryImportRecordReq.getPageNum());
            pageInfoResp.setPageSize(queryImportRecordReq.getPageSize());
            pageInfoResp.setTotalRecords(Integer.parseInt(String.valueOf(pageResult.getTotal())));
            pageInfoResp.setList(respList);
            return pageInfoResp;
        }catch (Exception e) {
            log.error("ImportReportServiceImpl query import record occur error",e);
            throw new RuntimeException(e);
        }
    }
}

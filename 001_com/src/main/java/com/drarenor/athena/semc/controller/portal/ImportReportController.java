/*
 * Bulk-imports report entries from an uploaded spreadsheet, creating any missing
 * one-to-three-level report folders along the way, and also lists importers, pages import records
 * and exports every report with its folder path and permissions. importExcel reads the rows
 * through the import-record service and loads all report folders and reports once. It then checks
 * each row against the names and links already taken and either creates folders and the report or
 * stores a failure description on the row. After every insert it updates the in-memory folder
 * list, name and link lists and order maps, so later rows see what earlier rows created. Failed
 * rows go to a temporary workbook built by write, which is uploaded and linked from both the saved
 * import record and the response.
 */
package com.drarenor.athena.semc.controller.portal;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.FolderLevelEnum;
import com.drarenor.athena.semc.common.enums.FolderTypeEnum;
import com.drarenor.athena.semc.controller.BasicController;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.common.Folder;
import com.drarenor.athena.semc.entity.common.ImportRecord;
import com.drarenor.athena.semc.entity.portal.FineReport;
import com.drarenor.athena.semc.service.common.IFolderService;
import com.drarenor.athena.semc.service.portal.IFineReportService;
import com.drarenor.athena.semc.service.portal.IImportRecordService;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelVo;
import com.drarenor.athena.semc.vo.common.FolderLevelVo;
import com.drarenor.athena.semc.vo.common.ImportRecordResp;
import com.drarenor.athena.semc.vo.portal.ExportExcelVo;
import com.drarenor.athena.semc.vo.portal.FineReportVo;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.ImportExcelVo;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.github.linpeilie.Converter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/semc/importReport")
public class ImportReportController extends BasicController<IImportRecordService, ImportRecord> {

    private static final Logger log = LoggerFactory.getLogger(ImportReportController.class);

    @Resource
    private IImportRecordService importRecordService;

    @Resource
    private IFolderService folderService;

    @Resource
    private IFineReportService fineReportService;

    @Resource
    private MessageUtils messageUtils;

    @Resource
    private Converter converter;

    /**
     * Runs the whole import in one pass and answers with counts and a result code. An empty sheet
     * returns the empty list itself as the body, and more than 1000 rows return result code "0"
     * before anything is read from or written to the database.
     */
    @GetMapping("/importExcel")
    public ResponseEntity<?> importExcel(@RequestParam String fileId,@RequestParam String fileName) {
        ImportExcelResp excelResp = new ImportExcelResp();
        try {
            List<ImportExcelVo> excelVoList = importRecordService.readExcel(fileId);
            if (CollectionUtils.isEmpty(excelVoList)) {
                return ResponseEntityWrapper.wrapperOk(excelVoList);
            }
            if(excelVoList.size() > 1000){
                excelResp.setResultCode("0");
                return ResponseEntityWrapper.wrapperOk(excelResp);
            }
            int successNum = 0;
            int failNum = 0;
            // Only report-type folders are loaded, in ascending folder_order; this list is the
            // shared view of the tree and grows as folders are inserted.
            List<Folder> allFolderList = folderService.list((new QueryWrapper<Folder>().eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue())).orderByAsc("folder_order"));
            // If there is no first-level report folder yet, the counter starts at 0.
            Folder maxOrderFolder = allFolderList.stream().filter(x -> FolderLevelEnum.FIRST.getValue().equals(x.getLevel()))
                    .max(Comparator.comparing(Folder::getFolderOrder)).orElse(null);
            // Kept in an AtomicInteger so importNotExistFolderReport can advance it for each new
            // top-level folder. With an existing maximum of 5, the next two new top folders get
            // orders 6 and 7.
            AtomicInteger firstOrder = new AtomicInteger(maxOrderFolder == null ? 0 : maxOrderFolder.getFolderOrder());

            // 查询当前所有目录的最大排序 id - order
            Map<Long, Integer> childOrderMap = Maps.newHashMap();
            // For each first- and second-level folder, this records the highest folderOrder among
            // its children, or 0 when it has none. A folder whose children have orders 2 and 4
            // maps to 4, so the next child created under it gets 5.
            for (Folder folder : allFolderList) {
                if (FolderLevelEnum.THIRD.getValue().equals(folder.getLevel())) {
                    continue;
                }
                // First-level folders are skipped as candidates because they are top of the tree
                // and are never children.
                Folder tempFolder = allFolderList.stream().filter(x -> !FolderLevelEnum.FIRST.getValue().equals(x.getLevel())
                                && x.getParentFolderId().equals(folder.getId()))
                        .max(Comparator.comparing(Folder::getFolderOrder)).orElse(null);
                childOrderMap.put(folder.getId(), tempFolder == null ? 0 : tempFolder.getFolderOrder());
            }
            // 查询所有报表
            List<String> nameList = Lists.newArrayList();
            List<String> urlList = Lists.newArrayList();
            List<FineReport> fineReportList = fineReportService.list();
            if (CollectionUtils.isNotEmpty(fineReportList)) {
                nameList.addAll(fineReportList.stream().map(FineReport::getName).collect(Collectors.toList()));
                urlList.addAll(fineReportList.stream().map(FineReport::getUrl).collect(Collectors.toList()));
            }
            List<ImportExcelVo> failList = Lists.newArrayList();
            // 查询每个目录的最大排序
            Map<Long, FineReport> orderMap = fineReportList.stream().peek(x -> {
                if (x.getReportOrder() == null) {
                    x.setReportOrder(0);
                }
            }).collect(Collectors.toMap(FineReport::getFolderId, fineReport -> fineReport, BinaryOperator.maxBy(Comparator.comparing(FineReport::getReportOrder))));
            Map<String, Integer> reportOrderMap = Maps.newHashMap();
            // Keyed by folder name rather than id, and 0 where a folder has no reports. If two
            // folders share a name, the one later in the list wins.
            allFolderList.forEach(x -> reportOrderMap.put(x.getName(), orderMap.get(x.getId()) != null ? orderMap.get(x.getId()).getReportOrder() : 0));
            for (ImportExcelVo excelVo : excelVoList) {
                // Rebuilt on every row because earlier rows may have added folders to
                // allFolderList.
                List<String> allNameList = allFolderList.stream().map(Folder::getName).collect(Collectors.toList());
                // 校验报表名称和url
                StringBuilder errorSb = validate(excelVo, nameList, urlList);
                if (StringUtils.isNotBlank(errorSb.toString())) {
                    failNum++;
                    // Every message appended by validate ends with a comma, so dropping the last
                    // character removes the trailing separator. The same trim is used in each
                    // failure branch below.
                    excelVo.setFailDesc(errorSb.substring(0, errorSb.length() - 1));
                    failList.add(excelVo);
                    continue;
                }
                // The first-level name is not found at any level, so a whole new chain will be
                // created. A second- or third-level name that already exists anywhere would then
                // clash, so the row is rejected instead.
                if (!allNameList.contains(excelVo.getFirstFolderName())) {
                    if (allNameList.contains(excelVo.getSecondFolderName())) {
                        errorSb.append("2级目录已存在:").append(excelVo.getSecondFolderName()).append(",");
                    }
                    if (allNameList.contains(excelVo.getThirdFolderName())) {
                        errorSb.append("3级目录已存在:").append(excelVo.getThirdFolderName()).append(",");
                    }
                    if (StringUtils.isNotBlank(errorSb.toString())) {
                        failNum++;
                        excelVo.setFailDesc(errorSb.substring(0, errorSb.length() - 1));
                        failList.add(excelVo);
                        continue;
                    }
                    // 新建目录成功后，存入新建的目录记进行报表新建
                    importNotExistFolderReport(allFolderList, firstOrder, excelVo, reportOrderMap);
                } else {
                    // 如果存在，说明1级目录已存在，查询1级目录的 folderId
                    Map<String, Folder> allNameMap = allFolderList.stream().collect(Collectors.toMap(Folder::getName, Function.identity(), (a,b) -> a));
                    Folder folder = allNameMap.get(excelVo.getFirstFolderName());
                    // The name exists but belongs to a lower-level folder, so it cannot serve as
                    // the first level.
                    if (!FolderLevelEnum.FIRST.getValue().equals(folder.getLevel())) {
                        errorSb.append("1级目录已存在:").append(excelVo.getFirstFolderName()).append(",");
                    }
                    // A new second-level folder cannot sit above a third-level name that already
                    // exists elsewhere in the tree.
                    if (!allNameList.contains(excelVo.getSecondFolderName()) && allNameList.contains(excelVo.getThirdFolderName())) {
                        errorSb.append("3级目录已存在:").append(excelVo.getThirdFolderName()).append(",");
                    }
                    if (StringUtils.isNotBlank(errorSb.toString())) {
                        failNum++;
                        excelVo.setFailDesc(errorSb.substring(0, errorSb.length() - 1));
                        failList.add(excelVo);
                        continue;
                    }
                    if (StringUtils.isNotBlank(excelVo.getSecondFolderName())) {
                        // 存在2级目录，判断2级目录是否存在
                        if (!allNameList.contains(excelVo.getSecondFolderName())) {
                            // 说明不存在2级目录, 新建2级目录
                            Folder secondFolder = Folder.builder().name(excelVo.getSecondFolderName()).parentFolderId(Long.valueOf(String.valueOf(folder.getId())))
                                    .level(FolderLevelEnum.SECOND.getValue()).folderOrder(childOrderMap.getOrDefault(folder.getId(), 0) +1).objType(FolderTypeEnum.FINE_REPORT.getValue()).build();
                            // The generated id is read from the entity right after insert, because
                            // it becomes the parent id of the third level and the childOrderMap
                            // key.
                            folderService.getBaseMapper().insert(secondFolder);
                            // 存入新建的目录，进行后续的层级缺失和报表新建
                            allFolderList.add(secondFolder);
                            childOrderMap.put(folder.getId(), secondFolder.getFolderOrder());
                            // When no third name is given, this empty Folder keeps a null id.
                            // importReport then falls back to the second-level folder.
                            Folder thirdFolder = new Folder();
                            if (StringUtils.isNotBlank(excelVo.getThirdFolderName())) {
                                // 新建三级目录
                                thirdFolder = Folder.builder().name(excelVo.getThirdFolderName()).parentFolderId(Long.valueOf(String.valueOf(secondFolder.getId())))
                                        .level(FolderLevelEnum.THIRD.getValue()).folderOrder(childOrderMap.getOrDefault(secondFolder.getId(), 0) +1).objType(FolderTypeEnum.FINE_REPORT.getValue()).build();
                                folderService.getBaseMapper().insert(thirdFolder);
                                allFolderList.add(thirdFolder);
                                childOrderMap.put(secondFolder.getId(), thirdFolder.getFolderOrder());
                            }
                            importReport(excelVo, null,secondFolder.getId(), thirdFolder.getId(), reportOrderMap);

                        } else {
                            // 存在2级目录，查询2级目录的 folderId
                            Folder oldSecondFolder = allNameMap.get(excelVo.getSecondFolderName());
                            if (!folder.getId().equals(oldSecondFolder.getParentFolderId())) {
                                errorSb.append("2级目录已存在:").append(excelVo.getSecondFolderName()).append(",");
                            }
                            if (StringUtils.isNotBlank(errorSb.toString())) {
                                failNum++;
                                excelVo.setFailDesc(errorSb.substring(0, errorSb.length() - 1));
                                failList.add(excelVo);
                                continue;
                            }
                            // 存在目录，判断是否存在3级目录
                            Long thirdId = null;
                            if (StringUtils.isNotBlank(excelVo.getThirdFolderName())) {
                                // A missing third-level folder is created under the second level.
                                // An existing one is reused only if it is a child of that second
                                // level; otherwise the row fails.
                                Folder lastFolder = allNameMap.get(excelVo.getThirdFolderName());
                                if (lastFolder != null && !oldSecondFolder.getId().equals(lastFolder.getParentFolderId())) {
                                    errorSb.append("3级目录已存在:").append(excelVo.getThirdFolderName()).append(",");
                                }
                                if (StringUtils.isNotBlank(errorSb.toString())) {
                                    failNum++;
                                    excelVo.setFailDesc(errorSb.substring(0, errorSb.length() - 1));
                                    failList.add(excelVo);
                                    continue;
                                }
                                if (lastFolder == null) {
                                    // 存在2级目录说明不存在3级目录, 新建3级目录
                                    Folder thirdFolder = Folder.builder().name(excelVo.getThirdFolderName()).parentFolderId(Long.valueOf(String.valueOf(oldSecondFolder.getId())))
                                            .level(FolderLevelEnum.THIRD.getValue()).folderOrder(childOrderMap.getOrDefault(oldSecondFolder.getId(), 0) +1).objType(FolderTypeEnum.FINE_REPORT.getValue()).build();
                                    folderService.getBaseMapper().insert(thirdFolder);
                                    thirdId = thirdFolder.getId();
                                    allFolderList.add(thirdFolder);
                                    childOrderMap.put(oldSecondFolder.getId(), thirdFolder.getFolderOrder());
                                } else {
                                    thirdId = lastFolder.getId();
                                }
                            }
                            importReport(excelVo, null,oldSecondFolder.getId(), thirdId, reportOrderMap);
                        }
                    } else {
                        // Only a first-level folder is named, so the report is filed directly
                        // under it.
                        Folder oldFirstFolder = allNameMap.get(excelVo.getFirstFolderName());
                        importReport(excelVo, oldFirstFolder.getId(),null, null, reportOrderMap);
                    }
                }
                // Reached only on success, so later rows in the same file cannot reuse this name
                // or link.
                nameList.add(excelVo.getName());
                urlList.add(excelVo.getUrl());
                successNum++;
            }
            // Tenant and creator name come from the authenticated user in the request's auth
            // context.
            ImportRecord importRecord = ImportRecord.builder().fileId(fileId).fileName(fileName).successCount(successNum).failCount(failNum)
                    .objType(FolderTypeEnum.FINE_REPORT.getValue())
                    .tenantId(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId())
                    .createUserName(AppAuthContextHolder.getContext().getAuthoredUser().getUserName())
                    .build();
            // The failure workbook is built and uploaded only when at least one row failed, and
            // its file id, name and link go to both the response and the stored record.
            if (failNum > 0) {
               // 说明导入存在失败数据，上传到文件中心
               ShareInfo shareInfo = importRecordService.uploadExcel(write(failList));
               excelResp.setFailFileId(shareInfo.getFileId());
               excelResp.setFailFileName(shareInfo.getFileName());
               excelResp.setFailFileUrl(shareInfo.getUrl());
                importRecord.setFailFileId(shareInfo.getFileId());
                importRecord.setFailFileName(shareInfo.getFileName());
                importRecord.setFailFileUrl(shareInfo.getUrl());
            }
            importRecordService.insertImportRecord(importRecord);
            String resultCode;
            // 部分成功，结果码: 2002  <br>
            // 全部成功，结果码: 2001  <br>
            // 全部失败，结果码: 2003 <br>
            if (successNum > 0 && failNum == 0) {
                resultCode = "2001";
            } else if (successNum > 0 && failNum > 0) {
                resultCode = "2002";
            } else if (successNum == 0 && failNum > 0) {
                resultCode = "2003";
            } else {
                resultCode = "2003";
            }
            // With 3 rows succeeding and 1 failing, the response carries code 2002, failCount 1
            // and successCount 3.
            excelResp.setResultCode(resultCode);
            excelResp.setFailCount(failNum);
            excelResp.setSuccessCount(successNum);
            return ResponseEntityWrapper.wrapperOk(excelResp);
        }catch (Exception e){
            // Any exception during reading, validation or the inserts ends in a generic
            // system-error response instead of a partial result.
            log.error("FineReporterController import excel exception",e);
            return ResponseEntityWrapper.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR,messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    /**
     * 导入的报表的目录不存在，需要创建新的目录到数据库
     */
    private void importNotExistFolderReport(List<Folder> allFolderList, AtomicInteger firstOrder, ImportExcelVo excelVo, Map<String, Integer> reportOrderMap) {
        // 目录在数据库中不存在，需要创建目录以及递增目录的排序
        Folder firstFolder = Folder.builder().name(excelVo.getFirstFolderName()).level(FolderLevelEnum.FIRST.getValue())
                .folderOrder(firstOrder.incrementAndGet()).objType(FolderTypeEnum.FINE_REPORT.getValue()).build();
        folderService.getBaseMapper().insert(firstFolder);
        allFolderList.add(firstFolder);
        // Stays an empty Folder with a null id when no second name is given, so importReport skips
        // it when choosing the target folder.
        Folder secondFolder = new Folder();
        if (StringUtils.isNotBlank(excelVo.getSecondFolderName())) {
            secondFolder = Folder.builder().name(excelVo.getSecondFolderName()).parentFolderId(Long.valueOf(String.valueOf(firstFolder.getId())))
                    .level(FolderLevelEnum.SECOND.getValue()).folderOrder(firstFolder.getFolderOrder() * 10 + 1).objType(FolderTypeEnum.FINE_REPORT.getValue()).build();
            folderService.getBaseMapper().insert(secondFolder);
            allFolderList.add(secondFolder);
        }
        Folder thirdFolder = new Folder();
        if (StringUtils.isNotBlank(excelVo.getThirdFolderName())) {
            // validate rejects a row that has a third level without a second, so secondFolder has
            // been inserted and carries an id here.
            thirdFolder = Folder.builder().name(excelVo.getThirdFolderName()).parentFolderId(Long.valueOf(String.valueOf(secondFolder.getId())))
                    .level(FolderLevelEnum.THIRD.getValue()).folderOrder(secondFolder.getFolderOrder() * 10 + 1).objType(FolderTypeEnum.FINE_REPORT.getValue()).build();
            folderService.getBaseMapper().insert(thirdFolder);
            allFolderList.add(thirdFolder);
        }
        importReport(excelVo, firstFolder.getId(),secondFolder.getId(), thirdFolder.getId(), reportOrderMap);
    }

    /**
     * Files the report in the deepest folder id given, falling back from third to second to first.
     * It uses the same fallback over the row's folder names to look up and update the running
     * order in reportOrderMap.
     */
    private void importReport(ImportExcelVo excelVo, Long firstId, Long secondId, Long thirdId, Map<String, Integer> reportOrderMap) {
        Long reportFolderId = thirdId != null ? thirdId : secondId != null ? secondId : firstId;
        String folderName = StringUtils.isNotBlank(excelVo.getThirdFolderName()) ? excelVo.getThirdFolderName() : StringUtils.isNotBlank(excelVo.getSecondFolderName()) ? excelVo.getSecondFolderName() : excelVo.getFirstFolderName();
        // A folder created in this import has no entry in reportOrderMap, so its first report gets
        // order 1.
        Integer reportOrder = reportOrderMap.get(folderName);
        // An order typed in the sheet is used as is; validate has limited it to 1 to 9999, so
        // Integer.valueOf cannot fail. Otherwise the folder's last order plus one is used, for
        // example 3 gives 4.
        FineReport fineReport = FineReport.builder().name(excelVo.getName()).url(excelVo.getUrl()).comments(excelVo.getComments())
                .folderId(reportFolderId).reportOrder(StringUtils.isNotBlank(excelVo.getReportOrder()) ? Integer.valueOf(excelVo.getReportOrder())
                        : reportOrder != null? reportOrder + 1 : 1).build();
        fineReportService.addOrModFineReport(fineReport,null,null, null);
        // Saving the chosen order back means the next row for the same folder continues after it.
        // An explicit 10 makes the next automatic order 11.
        reportOrderMap.put(folderName, fineReport.getReportOrder());
    }

    /**
     * excel数据校验
     */
    private StringBuilder validate(ImportExcelVo importExcelVo, List<String> nameList, List<String> urlList) {
        StringBuilder errorSb = new StringBuilder();
        if (nameList.contains(importExcelVo.getName())) {
            errorSb.append("报表名称已存在").append(",");
        }
        if (urlList.contains(importExcelVo.getUrl())) {
            errorSb.append("报表链接已存在").append(",");
        }
        if (StringUtils.isBlank(importExcelVo.getName())) {
            errorSb.append("报表名称不能为空").append(",");
        }
        if (StringUtils.isNotBlank(importExcelVo.getName()) && importExcelVo.getName().length() > 50) {
            errorSb.append("报表名称长度不能超过50").append(",");
        }
        if (StringUtils.isNotBlank(importExcelVo.getComments()) && importExcelVo.getComments().length() > 500) {
            errorSb.append("报表备注长度不能超过500").append(",");
        }
        if (StringUtils.isBlank(importExcelVo.getUrl())) {
            errorSb.append("报表链接不能为空").append(",");
        }
        if (StringUtils.isNotBlank(importExcelVo.getUrl()) && importExcelVo.getUrl().length() > 500) {
            errorSb.append("报表链接长度不能超过500").append(",");
        }
        if (StringUtils.isBlank(importExcelVo.getFirstFolderName())) {
            errorSb.append("报表1级目录不能为空").append(",");
        }
        // Only non-blank names are compared, so levels left empty do not count as repeats. First
        // "A", second "B", third "A" gives count 3 and distinct 2, and the row fails.
        List<String> folderNameList = Arrays.asList(importExcelVo.getFirstFolderName(), importExcelVo.getSecondFolderName(), importExcelVo.getThirdFolderName());
        long count = folderNameList.stream().filter(StringUtils::isNotBlank).count();
        long disCount = folderNameList.stream().filter(StringUtils::isNotBlank).distinct().count();
        if (count != disCount) {
            errorSb.append("目录不能重复").append(",");
        }
        if (StringUtils.isNotBlank(importExcelVo.getFirstFolderName()) && importExcelVo.getFirstFolderName().length() > 30) {
            errorSb.append("1级目录长度不能超过30").append(",");
        }
        if (StringUtils.isNotBlank(importExcelVo.getSecondFolderName()) && importExcelVo.getSecondFolderName().length() > 30) {
            errorSb.append("2级目录长度不能超过30").append(",");
        }
        if (StringUtils.isNotBlank(importExcelVo.getThirdFolderName()) && importExcelVo.getThirdFolderName().length() > 30) {
            errorSb.append("3级目录长度不能超过30").append(",");
        }
        if (StringUtils.isNotBlank(importExcelVo.getFirstFolderName()) && StringUtils.isNotBlank(importExcelVo.getThirdFolderName()) && StringUtils.isBlank(importExcelVo.getSecondFolderName())) {
            errorSb.append("存在1级目录和3级目录时，2级目录不能为空").append(",");
        }
        // The pattern allows only positive integers without a leading zero, so "0" and "05" fail.
        // Together with the four-character limit below, the highest accepted order is 9999.
        if (StringUtils.isNotBlank(importExcelVo.getReportOrder()) && !importExcelVo.getReportOrder().matches("[1-9][0-9]*")) {
            errorSb.append("排序必须为正整数").append(",");
        }
        if (StringUtils.isNotBlank(importExcelVo.getReportOrder()) && importExcelVo.getReportOrder().length() > 4) {
            errorSb.append("排序不能超过4位数").append(",");
        }
        return errorSb;
    }

    /**
     * Builds the workbook of failed rows from the ImportExcelVo columns and returns the file so it
     * can be uploaded.
     */
    public File write(List<ImportExcelVo> list) {
        // The failure log is written into its own temporary directory, so each import has its own
        // file.
        File dir = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
        dir.mkdirs();
        File file = new File(dir, "导入报表模板_失败日志.xlsx");
        EasyExcel.write(file, ImportExcelVo.class).sheet("帆软报表")
                .doWrite(list);
        return file;
    }

    /**
     * 查询导入记录的操作人
     * @return 操作人
     */
    @GetMapping("/queryOperatorList")
    public ResponseEntity<BaseResultDTO<List<JSONObject>>> queryOperatorList(){
        try{
            List<ImportRecord> userIdList = importRecordService.queryOperatorList();
            if (CollectionUtils.isEmpty(userIdList)) {
                return ResponseEntityWrapperUtil.wrapperOk(Lists.newArrayList());
            }
            // Records are keyed by creator id, and the first record per creator is kept. Output
            // order follows the map's iteration, not the order of the query results.
            Map<String,ImportRecord> idMap = userIdList.stream().collect(Collectors.toMap(BaseEntity::getCreateUserId, Function.identity(),(a,b) -> a));
            List<JSONObject> userList = idMap.values().stream().map(x-> {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId",x.getCreateUserId());
                jsonObject.put("userName",x.getCreateUserName());
                return jsonObject;
            }).collect(Collectors.toList());
            return ResponseEntityWrapperUtil.wrapperOk(userList);
        }catch (Exception e){
            log.error("FineReporterController save report url param exception",e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR,messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    @PostMapping("/queryImportRecord")
    public ResponseEntity<BaseResultDTO<PageInfoResp<ImportRecordResp>>> queryImportRecord(@RequestBody @Valid QueryImportRecordReq queryImportRecordReq){
        try{
            if ((StringUtils.isNotBlank(queryImportRecordReq.getStartTime()) && !DateUtils.validateDate(queryImportRecordReq.getStartTime(), "yyyy-MM-dd HH:mm:ss")) || (StringUtils.isNotBlank(queryImportRecordReq.getEndTime()) && !DateUtils.validateDate(queryImportRecordReq.getEndTime(), "yyyy-MM-dd HH:mm:ss"))) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.common.param-illegal"));
            }
            PageInfoResp<ImportRecordResp> pageInfoResp = importRecordService.queryImportRecord(queryImportRecordReq, FolderTypeEnum.FINE_REPORT.getValue());
            return ResponseEntityWrapperUtil.wrapperOk(pageInfoResp);
        }catch (Exception e){
            log.error("FineReporterController save report url param exception",e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR,messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    @GetMapping ("/exportReport")
    public void exportReport(HttpServletResponse response){
        try{
            List<ExportExcelVo> excelVoList = Lists.newArrayList();
            List<Folder> folderList = folderService.getBaseMapper().selectList((new QueryWrapper<Folder>().eq("obj_type", FolderTypeEnum.FINE_REPORT.getValue())).orderByAsc("folder_order"));
            List<FineReport> reportList = fineReportService.getBaseMapper().selectList(Wrappers.emptyWrapper());
            // The folder and report lists go to the report service, which builds the view objects
            // that carry each report's org, role and user grants.
            List<FineReportVo> fineReportVoList = fineReportService.buildFineReportVoList(folderList, reportList);
            if(CollectionUtils.isNotEmpty(fineReportVoList)){
                Map<Long, String> folderIdMap = folderList.stream().collect(Collectors.toMap(Folder::getId, Folder::getName));
                fineReportVoList.forEach(x -> {
                    ExportExcelVo exportExcelVo = converter.convert(x, ExportExcelVo.class);
                    // Permission text has one line per grant type that has entries, in the form
                    // label, colon, comma-joined names. A type with no entries adds no line.
                    StringBuilder authRel = new StringBuilder();
                    // 组织
                    if (CollectionUtils.isNotEmpty(x.getOrg())) {
                        List<String> orgNameList = x.getOrg().stream().map(BizObjAuthRelVo::getAuthName).collect(Collectors.toList());
                        authRel.append("组织:").append(Joiner.on(",").join(orgNameList)).append("\n");
                    }
                    // 角色
                    if (CollectionUtils.isNotEmpty(x.getRole())) {
                        List<String> roleNameList = x.getRole().stream().map(BizObjAuthRelVo::getAuthName).collect(Collectors.toList());
                        authRel.append("角色:").append(Joiner.on(",").join(roleNameList)).append("\n");
                    }
                    // 用户
                    if (CollectionUtils.isNotEmpty(x.getUser())) {
                        List<String> userNameList = x.getUser().stream().map(BizObjAuthRelVo::getAuthName).collect(Collectors.toList());
                        authRel.append("用户:").append(Joiner.on(",").join(userNameList)).append("\n");
                    }
                    exportExcelVo.setAuthRel(authRel.toString());
                    // The service returns the report's folder and its ancestors. Level is mapped
                    // to folder id, and each id to a name through folderIdMap, so a level the
                    // report's path lacks yields a null name.
                    List<FolderLevelVo> folderLevelList = folderService.qryCurrentAndParentFolderList(FolderTypeEnum.FINE_REPORT.getValue(), x.getFolderId());
                    Map<Integer, Long> levelMap = folderLevelList.stream().filter(y -> y.getFolderId() != null).collect(Collectors.toMap(FolderLevelVo::getLevel, FolderLevelVo::getFolderId));
                    exportExcelVo.setThirdFolderName(folderIdMap.get(levelMap.get(FolderLevelEnum.THIRD.getValue())));
                    exportExcelVo.setSecondFolderName(folderIdMap.get(levelMap.get(FolderLevelEnum.SECOND.getValue())));
                    exportExcelVo.setFirstFolderName(folderIdMap.get(levelMap.get(FolderLevelEnum.FIRST.getValue())));
                    excelVoList.add(exportExcelVo);
                });
            }
            // LocalDate.toString gives the ISO date, and removing the hyphens leaves eight digits
            // in the file name.
            String filename = "帆软导出报表_" + LocalDate.now().toString().replace("-","") + ".xlsx";

            response.setContentType("application/vnd.ms-excel");
            response.setCharacterEncoding("utf-8");
            // The UTF-8 bytes of the file name are re-read as ISO-8859-1 so the non-ASCII name
            // passes through the header unchanged.
            response.setHeader("Content-disposition", "attachment;filename=" + new String(filename.getBytes(StandardCharsets.UTF_8),StandardCharsets.ISO_8859_1));
            EasyExcel.write(response.getOutputStream(), ExportExcelVo.class).sheet("导出结果").registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()).doWrite(excelVoList);
        }catch (Exception e){
            log.error("FineReporterController export report excel exception",e);
            // The method writes straight to the response and has no result body, so a failure is
            // rethrown as a RuntimeException.
            throw new RuntimeException(e);
        }

    }
}

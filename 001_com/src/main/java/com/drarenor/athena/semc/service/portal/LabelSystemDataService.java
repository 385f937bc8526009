/*
 * Extends MyBatis-Plus IService for LabelSystemData. It adds paged listing, valid-status change,
 * delete and save answered as Spring ResponseEntity, and lookups by ids, system ids and work. It
 * also adds SSO information and app maps, app job lists, and Excel import and export, with import
 * records paged separately.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.dto.portal.QueryLabelSystemReq;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.LabelSystemDataImport;
import com.drarenor.athena.semc.proxy.km.service.model.AppJobDTO;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.LabelSystemDataAppVo;
import com.drarenor.athena.semc.vo.portal.SystemDataExportVo;
import com.drarenor.athena.semc.vo.portal.SystemDataImportVo;
import com.drarenor.athena.semc.vo.portal.SystemDataJobExportVo;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * <p>
 * 数据绑定表 服务类
 * </p>
 *
 */
public interface LabelSystemDataService extends IService<LabelSystemData> {

    PageInfoResp<LabelSystemData> queryDataList(QueryLabelSystemReq queryLabelSystemReq);

    /**
     * Status change, delete and save all answer with ResponseEntity rather than a plain value.
     */
    ResponseEntity<?> updateValidStatus(QueryLabelSystemReq queryReq);

    ResponseEntity<?> delData(QueryLabelSystemReq queryReq);

    ResponseEntity<?> saveData(LabelSystemData labelSystemData);

    List<LabelSystemData> queryByIds(List<Long> dataIds);

    /**
     * systemId is an Integer here, while queryDataInfoBy and querySystemDataBySystemId take Long
     * system ids.
     */
    List<String> getDataNameList(Integer systemId, String tenantName);

    /**
     * checkDrarenor is a boxed Boolean and may be null, so implementations must decide how to treat
     * null.
     */
    List<LabelSystemData> queryDataInfoBy(List<Long> systemIds, Boolean checkDrarenor);

    LabelSystemDataDto getSystemDataSso(Long springId);

    /**
     * pageSystem and dataSource decide which job list is read. drarenorManager changes what is
     * visible.
     */
    List<AppJobDTO.Job> getAppJobList(String pageSystem, Integer dataId, Boolean drarenorManager, Integer dataSource);

    /**
     * Combines a Long systemId with an Integer dataId and returns string-to-string pairs.
     */
    Map<String, String> getSSoInfo(Long systemId, Integer dataId);

    /**
     * Has the same parameter and return types as getSsoAppMapTemp, so only the implementation
     * tells the two apart.
     */
    LabelSystemDataAppVo getSsoAppMap(List<LabelSystemData> systemDataList);

    LabelSystemDataAppVo getSsoAppMapTemp(List<LabelSystemData> systemDataList);

    /**
     * Produces SystemDataImportVo rows, the type importReport consumes, so one can feed the other.
     */
    List<SystemDataImportVo> readExcel(String fileName);

    ImportExcelResp importReport(List<SystemDataImportVo> list);

    PageInfoResp<LabelSystemDataImport> queryImportRecord(QueryImportRecordReq importRecord);

    List<SystemDataExportVo> exportReport();

    /**
     * Exports job rows as SystemDataJobExportVo, separate from the system data export above it.
     */
    List<SystemDataJobExportVo> exportJobList();

    /**
     * systemType and appId select the data, and filterWorkList is a list of strings passed with
     * them.
     */
    List<LabelSystemData> getDataByWork(Integer systemType, String appId, List<String> filterWorkList);

    /**
     * subSystemType is a boxed Integer and may be null, alongside the Long ids and tenant id.
     */
    List<LabelSystemData> querySystemDataBySystemId(Integer subSystemType, List<Long> ids, String tenantId);
}

/*
 * Declares the service contract for TemplateSystemData records over MyBatis-Plus IService. Besides
 * paged listing, status change, delete and save, it resolves data records by id lists or by system
 * id. It also builds LabelSystemDataAppVo values from a list of records. The Excel flow chains
 * readExcel, which yields a SystemDataImportVo list, into importReport, which consumes it.
 */
package com.drarenor.athena.semc.service.temp;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.dto.portal.QueryLabelSystemReq;
import com.drarenor.athena.semc.entity.temp.TemplateSystemData;
import com.drarenor.athena.semc.entity.temp.TemplateSystemDataImport;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.LabelSystemDataAppVo;
import com.drarenor.athena.semc.vo.portal.SystemDataExportVo;
import com.drarenor.athena.semc.vo.portal.SystemDataImportVo;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * <p>
 * 系统数据配置 服务类
 * </p>
 *
 */
public interface TemplateSystemDataService extends IService<TemplateSystemData> {


    PageInfoResp<TemplateSystemData> queryDataList(QueryLabelSystemReq queryReq);

    /**
     * Status change and delete both take the same QueryLabelSystemReq type that drives the paged
     * query, and both answer with a ResponseEntity with a wildcard body type.
     */
    ResponseEntity<?> updateValidStatus(QueryLabelSystemReq queryReq);

    ResponseEntity<?> delData(QueryLabelSystemReq queryReq);

    ResponseEntity<?> saveData(TemplateSystemData systemData);

    List<TemplateSystemData> queryByIds(List<Long> ids);

    List<String> getDataNameList(Integer systemId, String dataName);

    List<TemplateSystemData> queryDataInfoBy(List<Long> dataIds);

    LabelSystemDataDto getSystemDataSso(Long dataId);

    /**
     * getSsoAppMap and getSsoAppMapTemp share one signature, so callers choose between them by
     * name alone.
     */
    LabelSystemDataAppVo getSsoAppMap(List<TemplateSystemData> systemDataList);

    LabelSystemDataAppVo getSsoAppMapTemp(List<TemplateSystemData> systemDataList);

    List<SystemDataImportVo> readExcel(String fileName);

    ImportExcelResp importReport(List<SystemDataImportVo> importVoList);

    PageInfoResp<TemplateSystemDataImport> queryImportRecord(QueryImportRecordReq queryReq);

    List<SystemDataExportVo> exportReport();

    List<Long> selectBySystemId(Long systemId);
}

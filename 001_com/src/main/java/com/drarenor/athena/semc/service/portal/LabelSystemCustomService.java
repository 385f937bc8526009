/*
 * Extends MyBatis-Plus IService for LabelSystemCustom. It adds paged query, save and delete
 * answered as Spring ResponseEntity, and queries of custom systems by a LabelSystemAllVo. It also
 * provides an Excel import path with its own import-record paging, export, paging of authorization
 * views, and a lookup of LabelSystemData by custom ids and tenant.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomQueryReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomImport;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.vo.common.AuthSystemLabelReq;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchSystemVo;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;
import com.drarenor.athena.semc.vo.portal.SystemCustomExportVo;
import com.drarenor.athena.semc.vo.portal.SystemCustomImportVo;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface LabelSystemCustomService extends IService<LabelSystemCustom> {
    ResultPageBean pageQuery(LabelSystemCustomQueryReq queryReq);

    /**
     * Save and delete return ResponseEntity, so results and errors reach callers as HTTP
     * responses, not plain values.
     */
    ResponseEntity<?> save(LabelSystemCustomSaveReq saveReq);

    ResponseEntity<?> delete(List<Long> ids);

    List<LabelSystemCustom> queryCustomSystem(LabelSystemAllVo labelSystemAllVo);

    /**
     * Yields SystemCustomImportVo rows, the same type importReport takes, so the output of this
     * reader can feed the import directly.
     */
    List<SystemCustomImportVo> readExcel(String fileName);

    ImportExcelResp importReport(List<SystemCustomImportVo> list);

    PageInfoResp<LabelSystemCustomImport> queryImportRecord(QueryImportRecordReq importRecord);

    List<SystemCustomExportVo> exportReport();

    List<LabelSystemCustom> queryCustomList(LabelSystemAllVo labelSystemAllVo);

    /**
     * ids and strategyIds are two separate Long lists passed with the paging request. Compare
     * LabelSystemPreService.pageListPre, which takes no strategy list.
     */
    Page<BizObjAuthRelBatchSystemVo> pageListCustom(List<Long> ids, AuthSystemLabelReq authSystemLabelReq, List<Long> strategyIds);

    List<LabelSystemData> queryAthenaAppList(List<Long> customIds, String tenantId);
}

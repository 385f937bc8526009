/*
 * Declares the service contract for TemplateBench records. Extending MyBatis-Plus IService
 * inherits the generic save, update, remove and query methods for that entity, so only the extra
 * operations appear here. The Excel methods are typed to chain: readExcel yields the
 * TemplateBenchImportVo list that importReport accepts. queryImportRecord pages
 * TemplateBenchImport rows, and exportReport returns export rows.
 */
package com.drarenor.athena.semc.service.temp;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.temp.TemplateBench;
import com.drarenor.athena.semc.entity.temp.TemplateBenchImport;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.temp.TemplateBenchExportVo;
import com.drarenor.athena.semc.vo.temp.TemplateBenchImportVo;
import com.drarenor.athena.semc.vo.temp.TemplateBenchVO;

import java.util.List;

/**
 * 标准行业模板
 */

public interface TemplateBenchService extends IService<TemplateBench> {


    TemplateBenchVO saveBenchTemp(TemplateBenchVO templateBenchVo);

    TemplateBenchVO queryBenchByTemp(TemplateBenchVO templateBenchVo);

    List<TemplateBench> queryTempBenchList();

    List<TemplateBenchImportVo> readExcel(String fileName);

    ImportExcelResp importReport(List<TemplateBenchImportVo> importVoList);

    PageInfoResp<TemplateBenchImport> queryImportRecord(QueryImportRecordReq queryReq);

    List<TemplateBenchExportVo> exportReport();

}

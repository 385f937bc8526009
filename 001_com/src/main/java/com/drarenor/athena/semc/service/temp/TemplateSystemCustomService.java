/*
 * Declares the service contract for TemplateSystemCustom records over MyBatis-Plus IService. It
 * adds paged query, save and delete by id list, lookups filtered by a LabelSystemAllVo, and an
 * Excel import and export flow. readExcel returns the SystemCustomImportVo list that importReport
 * takes, and imported rows are paged as TemplateSystemCustomImport records.
 */
package com.drarenor.athena.semc.service.temp;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomQueryReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustomImport;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;
import com.drarenor.athena.semc.vo.portal.SystemCustomExportVo;
import com.drarenor.athena.semc.vo.portal.SystemCustomImportVo;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * <p>
 * 自定义环境配置 服务类
 * </p>
 *
 */

public interface TemplateSystemCustomService extends IService<TemplateSystemCustom> {

    ResultPageBean pageQuery(LabelSystemCustomQueryReq queryReq);

    /**
     * This save takes a LabelSystemCustomSaveReq and returns a ResponseEntity, so it overloads
     * rather than overrides the inherited IService save methods, which take the entity itself.
     */
    ResponseEntity<?> save(LabelSystemCustomSaveReq labelSystemCustomSaveReq);

    ResponseEntity<?> delete(List<Long> ids);

    List<TemplateSystemCustom> queryCustomSystem(LabelSystemAllVo labelSystemAllVo);

    List<SystemCustomImportVo> readExcel(String fileName);

    ImportExcelResp importReport(List<SystemCustomImportVo> importVoList);

    PageInfoResp<TemplateSystemCustomImport> queryImportRecord(QueryImportRecordReq queryReq);

    List<SystemCustomExportVo> exportReport();

    List<TemplateSystemCustom> queryCustomList(LabelSystemAllVo labelSystemAllVo);
}

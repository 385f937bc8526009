/*
 * Declares the MapStruct mapping from FineReport to FineReportVo on the BaseMapper contract.
 * FineReportToFineReportVoMapperImpl carries out its two convert overloads field by field.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.entity.common.BizObjAuthRelToBizObjAuthRelVoMapper;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelVoToBizObjAuthRelMapper;
import com.drarenor.athena.semc.vo.portal.ExportExcelVoToFineReportVoMapper;
import com.drarenor.athena.semc.vo.portal.FineReportVo;
import com.drarenor.athena.semc.vo.portal.FineReportVoToExportExcelVoMapper;
import com.drarenor.athena.semc.vo.portal.FineReportVoToFineReportMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names the other FineReport, FineReportVo, ExportExcelVo and BizObjAuthRel mappers
 * that MapStruct may call when a mapping needs them.
 */
@Mapper(config = AutoMapperConfig__199.class, imports = {},
        uses = {BizObjAuthRelVoToBizObjAuthRelMapper.class, BizObjAuthRelToBizObjAuthRelVoMapper.class, ExportExcelVoToFineReportVoMapper.class,FineReportVoToExportExcelVoMapper.class,FineReportVoToFineReportMapper.class}
)
public interface FineReportToFineReportVoMapper extends BaseMapper<FineReport, FineReportVo> {
}

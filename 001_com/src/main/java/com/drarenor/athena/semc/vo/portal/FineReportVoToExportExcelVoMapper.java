/*
 * Declares the MapStruct conversion from FineReportVo to ExportExcelVo. The uses list lets
 * generated code reach the other report mappers, and the Impl holds the actual copy logic.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.FineReportToFineReportVoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, imports = {}, uses = {FineReportVoToFineReportMapper.class,
        ExportExcelVoToFineReportVoMapper.class, FineReportToFineReportVoMapper.class})
public interface FineReportVoToExportExcelVoMapper extends BaseMapper<FineReportVo, ExportExcelVo> {

}

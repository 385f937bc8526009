/*
 * Declares the MapStruct mapper from ExportExcelVo to FineReportVo, tied to the reverse mapper
 * through its uses attribute.
 */
package com.drarenor.athena.semc.vo.portal;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = FineReportVoToExportExcelVoMapper.class)
public interface ExportExcelVoToFineReportVoMapper extends BaseMapper<ExportExcelVo, FineReportVo> {
}

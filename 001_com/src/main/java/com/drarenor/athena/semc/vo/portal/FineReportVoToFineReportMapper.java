/*
 * Declares the MapStruct conversion from the report view object to the FineReport entity.
 * BaseMapper supplies both convert signatures, which FineReportVoToFineReportMapperImpl
 * implements.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.common.BizObjAuthRelToBizObjAuthRelVoMapper;
import com.drarenor.athena.semc.entity.portal.FineReport;
import com.drarenor.athena.semc.entity.portal.FineReportToFineReportVoMapper;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelVoToBizObjAuthRelMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list makes the authorization-relation and export mappers available to generated code,
 * although the shown implementation calls none of them.
 */
@Mapper(
        config = AutoMapperConfig__199.class,
        imports = {
        },
        uses = {BizObjAuthRelVoToBizObjAuthRelMapper.class, BizObjAuthRelToBizObjAuthRelVoMapper.class,
                ExportExcelVoToFineReportVoMapper.class, FineReportToFineReportVoMapper.class, FineReportVoToExportExcelVoMapper.class}
)
public interface FineReportVoToFineReportMapper extends BaseMapper<FineReportVo, FineReport> {

}

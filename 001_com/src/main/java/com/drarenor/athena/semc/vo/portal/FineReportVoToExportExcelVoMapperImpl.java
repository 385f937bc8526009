/*
 * Copies the four export columns (name, comments, url and report order) from a FineReportVo into
 * an ExportExcelVo, either into a new object or into one the caller supplies.
 */
package com.drarenor.athena.semc.vo.portal;

import org.springframework.stereotype.Component;

@Component
public class FineReportVoToExportExcelVoMapperImpl implements FineReportVoToExportExcelVoMapper {

    /**
     * A null source yields null rather than an empty row.
     */
    @Override
    public ExportExcelVo convert(FineReportVo fineReportVo) {
        if ( fineReportVo == null ) {
            return null;
        }

        ExportExcelVo exportExcelVo = new ExportExcelVo();

        // The id, folder, flags and authorization lists never reach the export row.
        exportExcelVo.setName( fineReportVo.getName() );
        exportExcelVo.setComments( fineReportVo.getComments() );
        exportExcelVo.setUrl( fineReportVo.getUrl() );
        exportExcelVo.setReportOrder( fineReportVo.getReportOrder() );

        return exportExcelVo;
    }

    /**
     * Overwrites the four fields on the given target. A null source returns the target untouched,
     * while a null target with a non-null source throws NullPointerException.
     */
    @Override
    public ExportExcelVo convert(FineReportVo fineReportVo, ExportExcelVo exportExcelVo) {
        if ( fineReportVo == null ) {
            return exportExcelVo;
        }

        exportExcelVo.setName( fineReportVo.getName() );
        exportExcelVo.setComments( fineReportVo.getComments() );
        exportExcelVo.setUrl( fineReportVo.getUrl() );
        exportExcelVo.setReportOrder( fineReportVo.getReportOrder() );

        return exportExcelVo;
    }
}

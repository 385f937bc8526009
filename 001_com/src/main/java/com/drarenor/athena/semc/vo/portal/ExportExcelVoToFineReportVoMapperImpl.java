/*
 * Spring bean implementing the ExportExcelVo-to-FineReportVo mapping by copying four fields,
 * either into a new FineReportVo or into a caller-supplied one.
 */
package com.drarenor.athena.semc.vo.portal;

import org.springframework.stereotype.Component;

@Component
public class ExportExcelVoToFineReportVoMapperImpl implements ExportExcelVoToFineReportVoMapper {

    @Override
    public FineReportVo convert(ExportExcelVo source) {
        // Null input maps to null rather than an empty object.
        if (source == null) {
            return null;
        } else {
            FineReportVo fineReportVo = new FineReportVo();
            fineReportVo.setName(source.getName());
            fineReportVo.setUrl(source.getUrl());
            fineReportVo.setComments(source.getComments());
            fineReportVo.setReportOrder(source.getReportOrder());
            return fineReportVo;
        }
    }

    @Override
    public FineReportVo convert(ExportExcelVo source, FineReportVo target) {
        // A null source leaves target untouched; a non-null source needs a non-null target, or the
        // setters throw.
        if (source == null) {
            return target;
        } else {

            // Source values overwrite target fields even when null.
            target.setName(source.getName());
            target.setUrl(source.getUrl());
            target.setComments(source.getComments());
            target.setReportOrder(source.getReportOrder());
            return target;
        }
    }
}

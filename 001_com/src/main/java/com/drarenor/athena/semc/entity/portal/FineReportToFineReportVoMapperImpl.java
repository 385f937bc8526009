/*
 * Spring component that copies a FineReport entity into a FineReportVo, either by building a new
 * view object or by filling one the caller passes in. Both overloads copy the same ten properties:
 * every field FineReport declares, plus the create time it inherits from its base entity.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.vo.portal.FineReportVo;

import org.springframework.stereotype.Component;

@Component
public class FineReportToFineReportVoMapperImpl implements FineReportToFineReportVoMapper {

    @Override
    public FineReportVo convert(FineReport fineReport) {
        // A null entity yields null rather than an empty view object.
        if (fineReport == null) {
            return null;
        }

        FineReportVo fineReportVo = new FineReportVo();

        fineReportVo.setId(fineReport.getId());
        fineReportVo.setName(fineReport.getName());
        fineReportVo.setUrl(fineReport.getUrl());
        fineReportVo.setComments(fineReport.getComments());
        fineReportVo.setFolderId(fineReport.getFolderId());
        fineReportVo.setReportOrder(fineReport.getReportOrder());
        fineReportVo.setCreateTime(fineReport.getCreateTime());
        fineReportVo.setUserConfigFlag(fineReport.getUserConfigFlag());
        fineReportVo.setDepartmentConfigFlag(fineReport.getDepartmentConfigFlag());
        fineReportVo.setFactoryConfigName(fineReport.getFactoryConfigName());

        return fineReportVo;
    }

    /**
     * Writes into the caller's view object and returns it. A null source returns the target
     * untouched, while a non-null source needs a non-null target. Properties outside the ten
     * copied keep their earlier values.
     */
    @Override
    public FineReportVo convert(FineReport source, FineReportVo fineReportVo) {
        if (source == null) {
            return fineReportVo;
        }

        fineReportVo.setId(source.getId());
        fineReportVo.setName(source.getName());
        fineReportVo.setUrl(source.getUrl());
        fineReportVo.setComments(source.getComments());
        fineReportVo.setFolderId(source.getFolderId());
        fineReportVo.setReportOrder(source.getReportOrder());
        fineReportVo.setCreateTime(source.getCreateTime());
        fineReportVo.setUserConfigFlag(source.getUserConfigFlag());
        fineReportVo.setDepartmentConfigFlag(source.getDepartmentConfigFlag());
        fineReportVo.setFactoryConfigName(source.getFactoryConfigName());

        return fineReportVo;
    }
}

/*
 * Copies the scalar fields of a FineReportVo onto a FineReport entity, either building a new
 * entity or updating one the caller passes in. Both methods copy the same ten fields, so a field
 * added to one must be added to the other.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.FineReport;

import org.springframework.stereotype.Component;

@Component
public class FineReportVoToFineReportMapperImpl implements FineReportVoToFineReportMapper {

    /**
     * A null view yields null, so the caller gets no entity to save.
     */
    @Override
    public FineReport convert(FineReportVo fineReportVo) {
        if ( fineReportVo == null ) {
            return null;
        }

        FineReport fineReport = new FineReport();

        // folderName and the org, role and user lists are left out, so the entity never receives
        // them here.
        fineReport.setCreateTime( fineReportVo.getCreateTime() );
        fineReport.setId( fineReportVo.getId() );
        fineReport.setName( fineReportVo.getName() );
        fineReport.setUrl( fineReportVo.getUrl() );
        fineReport.setComments( fineReportVo.getComments() );
        fineReport.setFolderId( fineReportVo.getFolderId() );
        fineReport.setReportOrder( fineReportVo.getReportOrder() );
        fineReport.setUserConfigFlag( fineReportVo.getUserConfigFlag() );
        fineReport.setDepartmentConfigFlag( fineReportVo.getDepartmentConfigFlag() );
        fineReport.setFactoryConfigName( fineReportVo.getFactoryConfigName() );

        return fineReport;
    }

    /**
     * Every copied field is overwritten even when the view holds null. For example, a view with a
     * null id or createTime clears those values on the existing entity.
     */
    @Override
    public FineReport convert(FineReportVo fineReportVo, FineReport fineReport) {
        // A null source returns the target unchanged.
        if ( fineReportVo == null ) {
            return fineReport;
        }

        fineReport.setCreateTime( fineReportVo.getCreateTime() );
        fineReport.setId( fineReportVo.getId() );
        fineReport.setName( fineReportVo.getName() );
        fineReport.setUrl( fineReportVo.getUrl() );
        fineReport.setComments( fineReportVo.getComments() );
        fineReport.setFolderId( fineReportVo.getFolderId() );
        fineReport.setReportOrder( fineReportVo.getReportOrder() );
        fineReport.setUserConfigFlag( fineReportVo.getUserConfigFlag() );
        fineReport.setDepartmentConfigFlag( fineReportVo.getDepartmentConfigFlag() );
        fineReport.setFactoryConfigName( fineReportVo.getFactoryConfigName() );

        return fineReport;
    }
}

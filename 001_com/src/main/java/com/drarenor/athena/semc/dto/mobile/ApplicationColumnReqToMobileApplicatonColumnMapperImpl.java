/*
 * Spring component implementing the mapper by copying five properties (id, parentId, name, status,
 * isNameShow) from the request, either into a new MobileApplicatonColumn or into a supplied one.
 */
package com.drarenor.athena.semc.dto.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileApplicatonColumn;

import org.springframework.stereotype.Component;

@Component
public class ApplicationColumnReqToMobileApplicatonColumnMapperImpl implements ApplicationColumnReqToMobileApplicatonColumnMapper {

    @Override
    public MobileApplicatonColumn convert(ApplicationColumnReq arg0) {
        // A null request yields null rather than an empty entity.
        if ( arg0 == null ) {
            return null;
        }

        MobileApplicatonColumn mobileApplicatonColumn = new MobileApplicatonColumn();

        mobileApplicatonColumn.setId( arg0.getId() );
        mobileApplicatonColumn.setParentId( arg0.getParentId() );
        mobileApplicatonColumn.setName( arg0.getName() );
        mobileApplicatonColumn.setStatus( arg0.getStatus() );
        mobileApplicatonColumn.setIsNameShow( arg0.getIsNameShow() );

        return mobileApplicatonColumn;
    }

    @Override
    public MobileApplicatonColumn convert(ApplicationColumnReq arg0, MobileApplicatonColumn arg1) {
        // A null request leaves the target unchanged and returns it; with a non-null request, arg1
        // must itself be non-null or the first setter throws.
        if ( arg0 == null ) {
            return arg1;
        }

        // Each property is written without a null check, so a null field in the request clears the
        // matching value in the target.
        arg1.setId( arg0.getId() );
        arg1.setParentId( arg0.getParentId() );
        arg1.setName( arg0.getName() );
        arg1.setStatus( arg0.getStatus() );
        arg1.setIsNameShow( arg0.getIsNameShow() );

        return arg1;
    }
}

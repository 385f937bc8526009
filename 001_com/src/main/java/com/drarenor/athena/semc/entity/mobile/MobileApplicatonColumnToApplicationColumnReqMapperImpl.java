/*
 * Spring bean that copies id, parentId, name, status and isNameShow from a MobileApplicatonColumn
 * into an ApplicationColumnReq. Unlike the response mapper, it does not carry over orderId,
 * customApplicationId or tenantId. One overload builds a fresh request and the other overwrites a
 * given one, with both copying the same fields.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.dto.mobile.ApplicationColumnReq;

import org.springframework.stereotype.Component;

@Component
public class MobileApplicatonColumnToApplicationColumnReqMapperImpl implements MobileApplicatonColumnToApplicationColumnReqMapper {

    @Override
    public ApplicationColumnReq convert(MobileApplicatonColumn source) {
        // A null source yields null rather than an empty request.
        if ( source == null ) {
            return null;
        }

        ApplicationColumnReq applicationColumnReq = new ApplicationColumnReq();

        applicationColumnReq.setId( source.getId() );
        applicationColumnReq.setParentId( source.getParentId() );
        applicationColumnReq.setName( source.getName() );
        applicationColumnReq.setStatus( source.getStatus() );
        applicationColumnReq.setIsNameShow( source.getIsNameShow() );

        return applicationColumnReq;
    }

    @Override
    public ApplicationColumnReq convert(MobileApplicatonColumn source, ApplicationColumnReq target) {
        // With a null source the target comes back untouched, so its existing values survive.
        if ( source == null ) {
            return target;
        }

        // Each setter overwrites the target field even when the source value is null, so this is a
        // full copy rather than a merge. A null target with a non-null source throws
        // NullPointerException here.
        target.setId( source.getId() );
        target.setParentId( source.getParentId() );
        target.setName( source.getName() );
        target.setStatus( source.getStatus() );
        target.setIsNameShow( source.getIsNameShow() );

        return target;
    }
}

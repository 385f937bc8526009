/*
 * Spring component that implements the column mapper by copying eight fields one by one from the
 * response onto a MobileApplicatonColumn. One convert builds a new entity. The other writes onto
 * an entity the caller supplies and returns it, so an existing record can be updated in place.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileApplicatonColumn;

import org.springframework.stereotype.Component;

@Component
public class MobileAppColumnRespToMobileApplicatonColumnMapperImpl implements MobileAppColumnRespToMobileApplicatonColumnMapper {

    /**
     * Returns null for null input. Otherwise it returns a new entity with id, parentId, name,
     * status, isNameShow, orderId, customApplicationId and tenantId copied from the source.
     */
    @Override
    public MobileApplicatonColumn convert(MobileAppColumnResp source) {
        if ( source == null ) {
            return null;
        }

        MobileApplicatonColumn mobileApplicatonColumn = new MobileApplicatonColumn();

        mobileApplicatonColumn.setId( source.getId() );
        mobileApplicatonColumn.setParentId( source.getParentId() );
        mobileApplicatonColumn.setName( source.getName() );
        mobileApplicatonColumn.setStatus( source.getStatus() );
        mobileApplicatonColumn.setIsNameShow( source.getIsNameShow() );
        mobileApplicatonColumn.setOrderId( source.getOrderId() );
        mobileApplicatonColumn.setCustomApplicationId( source.getCustomApplicationId() );
        mobileApplicatonColumn.setTenantId( source.getTenantId() );

        return mobileApplicatonColumn;
    }

    /**
     * Overwrites the same eight fields on target and returns that same instance. Null values from
     * source are copied too, so they replace whatever target held.
     */
    @Override
    public MobileApplicatonColumn convert(MobileAppColumnResp source, MobileApplicatonColumn target) {
        // A null source leaves target untouched, so convert(null, existing) returns existing as it
        // was. A null target with a non-null source throws NullPointerException at the first
        // setter.
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setParentId( source.getParentId() );
        target.setName( source.getName() );
        target.setStatus( source.getStatus() );
        target.setIsNameShow( source.getIsNameShow() );
        target.setOrderId( source.getOrderId() );
        target.setCustomApplicationId( source.getCustomApplicationId() );
        target.setTenantId( source.getTenantId() );

        return target;
    }
}

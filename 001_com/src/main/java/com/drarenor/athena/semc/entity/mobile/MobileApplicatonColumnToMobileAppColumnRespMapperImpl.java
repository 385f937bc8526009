/*
 * Spring bean that copies eight fields from MobileApplicatonColumn to MobileAppColumnResp: id,
 * parentId, name, status, orderId, customApplicationId, tenantId and isNameShow. Compared with the
 * request mapper, it also carries the ordering value, the custom application link and the tenant.
 * The one-argument overload allocates a new response. The two-argument overload fills one the
 * caller supplies, in the same field order.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobileAppColumnResp;

import org.springframework.stereotype.Component;

@Component
public class MobileApplicatonColumnToMobileAppColumnRespMapperImpl implements MobileApplicatonColumnToMobileAppColumnRespMapper {

    @Override
    public MobileAppColumnResp convert(MobileApplicatonColumn source) {
        // Null in gives null out, and no empty response is created.
        if ( source == null ) {
            return null;
        }

        MobileAppColumnResp mobileAppColumnResp = new MobileAppColumnResp();

        mobileAppColumnResp.setId( source.getId() );
        mobileAppColumnResp.setParentId( source.getParentId() );
        mobileAppColumnResp.setName( source.getName() );
        mobileAppColumnResp.setStatus( source.getStatus() );
        mobileAppColumnResp.setOrderId( source.getOrderId() );
        mobileAppColumnResp.setCustomApplicationId( source.getCustomApplicationId() );
        mobileAppColumnResp.setTenantId( source.getTenantId() );
        mobileAppColumnResp.setIsNameShow( source.getIsNameShow() );

        return mobileAppColumnResp;
    }

    @Override
    public MobileAppColumnResp convert(MobileApplicatonColumn source, MobileAppColumnResp target) {
        // A null source returns the target exactly as passed in, prior values included.
        if ( source == null ) {
            return target;
        }

        // Null source values overwrite whatever the target held. A null target with a non-null
        // source throws NullPointerException at this first setter.
        target.setId( source.getId() );
        target.setParentId( source.getParentId() );
        target.setName( source.getName() );
        target.setStatus( source.getStatus() );
        target.setOrderId( source.getOrderId() );
        target.setCustomApplicationId( source.getCustomApplicationId() );
        target.setTenantId( source.getTenantId() );
        target.setIsNameShow( source.getIsNameShow() );

        return target;
    }
}

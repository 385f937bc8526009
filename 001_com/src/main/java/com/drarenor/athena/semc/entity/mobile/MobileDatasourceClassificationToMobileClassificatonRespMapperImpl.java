/*
 * Spring bean that converts a classification entity into a response by copying fields one at a
 * time through getters and setters. One overload builds a new response, and the other fills a
 * target the caller passes in and returns it.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobileClassificatonResp;

import org.springframework.stereotype.Component;

@Component
public class MobileDatasourceClassificationToMobileClassificatonRespMapperImpl implements MobileDatasourceClassificationToMobileClassificatonRespMapper {

    @Override
    public MobileClassificatonResp convert(MobileDatasourceClassification source) {
        // A null source gives null, not an empty response.
        if ( source == null ) {
            return null;
        }

        MobileClassificatonResp mobileClassificatonResp = new MobileClassificatonResp();

        mobileClassificatonResp.setId( source.getId() );
        mobileClassificatonResp.setClassificationName( source.getClassificationName() );
        mobileClassificatonResp.setClassificationDescription( source.getClassificationDescription() );
        mobileClassificatonResp.setDefaultFlag( source.getDefaultFlag() );
        mobileClassificatonResp.setTenantId( source.getTenantId() );

        return mobileClassificatonResp;
    }

    @Override
    public MobileClassificatonResp convert(MobileDatasourceClassification source, MobileClassificatonResp target) {
        // With a null source the target comes back unchanged, so the caller's existing values
        // survive.
        if ( source == null ) {
            return target;
        }

        // Each copied field is overwritten even when the source value is null. A null target
        // throws NullPointerException here.
        target.setId( source.getId() );
        target.setClassificationName( source.getClassificationName() );
        target.setClassificationDescription( source.getClassificationDescription() );
        target.setDefaultFlag( source.getDefaultFlag() );
        target.setTenantId( source.getTenantId() );

        return target;
    }
}

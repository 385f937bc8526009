/*
 * Spring bean that reduces a MobilePortalInfo to a MobilePortalInfoItemResp holding only its id,
 * name and default flag.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoItemResp;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoToMobilePortalInfoItemRespMapperImpl implements MobilePortalInfoToMobilePortalInfoItemRespMapper {

    @Override
    public MobilePortalInfoItemResp convert(MobilePortalInfo source) {
        // A null source yields null rather than an empty item.
        if ( source == null ) {
            return null;
        }

        MobilePortalInfoItemResp mobilePortalInfoItemResp = new MobilePortalInfoItemResp();

        mobilePortalInfoItemResp.setId( source.getId() );
        mobilePortalInfoItemResp.setName( source.getName() );
        mobilePortalInfoItemResp.setDefaultFlag( source.getDefaultFlag() );

        return mobilePortalInfoItemResp;
    }

    @Override
    public MobilePortalInfoItemResp convert(MobilePortalInfo source, MobilePortalInfoItemResp target) {
        // With a null source the target is returned unchanged, and otherwise id, name and default
        // flag overwrite it, even with null values.
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setName( source.getName() );
        target.setDefaultFlag( source.getDefaultFlag() );

        return target;
    }
}

/*
 * Turns a portal list item response into a MobilePortalInfo entity by copying id, defaultFlag and
 * name. The isRecently and recentlyMsg fields are left out, so that information is lost in this
 * direction.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfo;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoItemRespToMobilePortalInfoMapperImpl implements MobilePortalInfoItemRespToMobilePortalInfoMapper {

    @Override
    public MobilePortalInfo convert(MobilePortalInfoItemResp source) {
        // A null item produces null instead of an empty entity.
        if ( source == null ) {
            return null;
        }

        MobilePortalInfo mobilePortalInfo = new MobilePortalInfo();

        mobilePortalInfo.setId( source.getId() );
        mobilePortalInfo.setDefaultFlag( source.getDefaultFlag() );
        mobilePortalInfo.setName( source.getName() );

        return mobilePortalInfo;
    }

    @Override
    public MobilePortalInfo convert(MobilePortalInfoItemResp source, MobilePortalInfo target) {
        // With no source, the passed target is returned unchanged.
        if ( source == null ) {
            return target;
        }

        // These three fields are overwritten even when null, while every other target field keeps
        // its value.
        target.setId( source.getId() );
        target.setDefaultFlag( source.getDefaultFlag() );
        target.setName( source.getName() );

        return target;
    }
}

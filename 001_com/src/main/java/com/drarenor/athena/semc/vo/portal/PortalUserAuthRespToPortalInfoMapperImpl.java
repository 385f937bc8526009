/*
 * Spring component implementing the mapper by copying six fields one by one from the response into
 * a PortalInfo, either a new one or one the caller supplies.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.PortalInfo;

import org.springframework.stereotype.Component;

@Component
public class PortalUserAuthRespToPortalInfoMapperImpl implements PortalUserAuthRespToPortalInfoMapper {

    @Override
    public PortalInfo convert(PortalUserAuthResp source) {
        // A null source yields null rather than an empty PortalInfo.
        if ( source == null ) {
            return null;
        }

        PortalInfo portalInfo = new PortalInfo();

        portalInfo.setId( source.getId() );
        portalInfo.setDefaultFlag( source.getDefaultFlag() );
        portalInfo.setName( source.getName() );
        portalInfo.setMenuTemplateId( source.getMenuTemplateId() );
        // Copied as is, so a builder-made source brings 0 here unless it set another value.
        portalInfo.setMenuGeneralFlag( source.getMenuGeneralFlag() );
        portalInfo.setRecentlyMsg( source.getRecentlyMsg() );

        return portalInfo;
    }

    @Override
    public PortalInfo convert(PortalUserAuthResp source, PortalInfo target) {
        // With a null source the target comes back untouched; a null target with a non-null source
        // throws NullPointerException at the first setter.
        if ( source == null ) {
            return target;
        }

        // Each copied field overwrites the target, nulls included, while PortalInfo fields outside
        // these six keep their prior values.
        target.setId( source.getId() );
        target.setDefaultFlag( source.getDefaultFlag() );
        target.setName( source.getName() );
        target.setMenuTemplateId( source.getMenuTemplateId() );
        target.setMenuGeneralFlag( source.getMenuGeneralFlag() );
        target.setRecentlyMsg( source.getRecentlyMsg() );

        return target;
    }
}

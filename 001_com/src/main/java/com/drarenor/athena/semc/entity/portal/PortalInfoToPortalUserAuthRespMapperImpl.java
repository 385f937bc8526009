/*
 * Copies six portal fields (id, name, default flag, recent message, menu general flag and menu
 * template id) from a PortalInfo into a PortalUserAuthResp. It can fill a new response object or
 * overwrite one the caller passes in. No other field of either object is read or written.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.vo.portal.PortalUserAuthResp;

import org.springframework.stereotype.Component;

@Component
public class PortalInfoToPortalUserAuthRespMapperImpl implements PortalInfoToPortalUserAuthRespMapper {

    @Override
    public PortalUserAuthResp convert(PortalInfo portalInfo) {
        // A null source yields null rather than an empty response, so callers must null-check the
        // result.
        if ( portalInfo == null ) {
            return null;
        }

        PortalUserAuthResp portalUserAuthResp = new PortalUserAuthResp();

        portalUserAuthResp.setId( portalInfo.getId() );
        portalUserAuthResp.setName( portalInfo.getName() );
        portalUserAuthResp.setDefaultFlag( portalInfo.getDefaultFlag() );
        portalUserAuthResp.setRecentlyMsg( portalInfo.getRecentlyMsg() );
        portalUserAuthResp.setMenuGeneralFlag( portalInfo.getMenuGeneralFlag() );
        portalUserAuthResp.setMenuTemplateId( portalInfo.getMenuTemplateId() );

        return portalUserAuthResp;
    }

    /**
     * This variant fills a caller-supplied response. With a null source the given target comes
     * back unchanged. Otherwise the target must be non-null, because the setters are called on it
     * directly.
     */
    @Override
    public PortalUserAuthResp convert(PortalInfo portalInfo, PortalUserAuthResp portalUserAuthResp) {
        if ( portalInfo == null ) {
            return portalUserAuthResp;
        }

        portalUserAuthResp.setId( portalInfo.getId() );
        portalUserAuthResp.setName( portalInfo.getName() );
        portalUserAuthResp.setDefaultFlag( portalInfo.getDefaultFlag() );
        portalUserAuthResp.setRecentlyMsg( portalInfo.getRecentlyMsg() );
        portalUserAuthResp.setMenuGeneralFlag( portalInfo.getMenuGeneralFlag() );
        portalUserAuthResp.setMenuTemplateId( portalInfo.getMenuTemplateId() );

        return portalUserAuthResp;
    }
}

/*
 * Turns an AuthVO into a PortalInfoAuth by copying authId, authName and authType, either into a
 * new entity or into one the caller passes. It is exposed as a Spring component.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.PortalInfoAuth;

import org.springframework.stereotype.Component;

@Component
public class PortalInfoAuthReq$AuthVOToPortalInfoAuthMapperImpl implements PortalInfoAuthReq$AuthVOToPortalInfoAuthMapper {

    @Override
    public PortalInfoAuth convert(PortalInfoAuthReq.AuthVO source) {
        // A null AuthVO yields null instead of an empty PortalInfoAuth.
        if ( source == null ) {
            return null;
        }

        PortalInfoAuth portalInfoAuth = new PortalInfoAuth();

        portalInfoAuth.setAuthId( source.getAuthId() );
        portalInfoAuth.setAuthName( source.getAuthName() );
        portalInfoAuth.setAuthType( source.getAuthType() );

        return portalInfoAuth;
    }

    @Override
    public PortalInfoAuth convert(PortalInfoAuthReq.AuthVO source, PortalInfoAuth target) {
        // A null source leaves the target as it was; a non-null source overwrites all three fields
        // even with nulls, and a null target throws NullPointerException.
        if ( source == null ) {
            return target;
        }

        target.setAuthId( source.getAuthId() );
        target.setAuthName( source.getAuthName() );
        target.setAuthType( source.getAuthType() );

        return target;
    }
}

/*
 * Fills a MobilePortalInfoAuth from an AuthVO by copying authId, authName and authType. It is a
 * Spring component so it can be injected wherever the mapper interface is needed.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoAuth;

import org.springframework.stereotype.Component;

@Component
public class PortalInfoAuthReq$AuthVOToMobilePortalInfoAuthMapperImpl implements PortalInfoAuthReq$AuthVOToMobilePortalInfoAuthMapper {

    @Override
    public MobilePortalInfoAuth convert(PortalInfoAuthReq.AuthVO source) {
        // A null AuthVO maps to null rather than to an empty entity.
        if ( source == null ) {
            return null;
        }

        MobilePortalInfoAuth mobilePortalInfoAuth = new MobilePortalInfoAuth();

        mobilePortalInfoAuth.setAuthId( source.getAuthId() );
        mobilePortalInfoAuth.setAuthName( source.getAuthName() );
        mobilePortalInfoAuth.setAuthType( source.getAuthType() );

        return mobilePortalInfoAuth;
    }

    @Override
    public MobilePortalInfoAuth convert(PortalInfoAuthReq.AuthVO source, MobilePortalInfoAuth target) {
        // With a null source the target comes back unchanged; otherwise all three fields are
        // overwritten, nulls included, and a null target throws NullPointerException.
        if ( source == null ) {
            return target;
        }

        target.setAuthId( source.getAuthId() );
        target.setAuthName( source.getAuthName() );
        target.setAuthType( source.getAuthType() );

        return target;
    }
}

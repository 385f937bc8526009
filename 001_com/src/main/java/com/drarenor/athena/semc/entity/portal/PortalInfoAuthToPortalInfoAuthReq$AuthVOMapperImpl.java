/*
 * Spring bean that turns a PortalInfoAuth into an AuthVO by copying authId, authType and authName;
 * one overload builds a new AuthVO, the other writes into one the caller supplies.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq;

import org.springframework.stereotype.Component;

@Component
public class PortalInfoAuthToPortalInfoAuthReq$AuthVOMapperImpl implements PortalInfoAuthToPortalInfoAuthReq$AuthVOMapper {

    @Override
    public PortalInfoAuthReq.AuthVO convert(PortalInfoAuth source) {
        // A null entity gives null, not an empty AuthVO.
        if ( source == null ) {
            return null;
        }

        PortalInfoAuthReq.AuthVO authVO = new PortalInfoAuthReq.AuthVO();

        authVO.setAuthId( source.getAuthId() );
        authVO.setAuthType( source.getAuthType() );
        authVO.setAuthName( source.getAuthName() );

        return authVO;
    }

    @Override
    public PortalInfoAuthReq.AuthVO convert(PortalInfoAuth source, PortalInfoAuthReq.AuthVO target) {
        // A null source returns the target untouched; a non-null source needs a non-null target,
        // or the first setter throws.
        if ( source == null ) {
            return target;
        }

        target.setAuthId( source.getAuthId() );
        target.setAuthType( source.getAuthType() );
        target.setAuthName( source.getAuthName() );

        return target;
    }
}

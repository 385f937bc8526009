/*
 * Spring bean that turns a MobilePortalInfoAuth into an AuthVO by copying only authId, authType
 * and authName, so id, mobilePortalId and tenantId do not reach the VO.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.portal.PortalInfoAuthReq;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapperImpl implements MobilePortalInfoAuthToPortalInfoAuthReq$AuthVOMapper {

    @Override
    public PortalInfoAuthReq.AuthVO convert(MobilePortalInfoAuth source) {
        // A null source gives null, not an empty AuthVO.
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
    public PortalInfoAuthReq.AuthVO convert(MobilePortalInfoAuth source, PortalInfoAuthReq.AuthVO target) {
        // With a null source the caller's target comes back unchanged, and otherwise the three
        // fields overwrite it, so null values in the source clear the target's values.
        if ( source == null ) {
            return target;
        }

        target.setAuthId( source.getAuthId() );
        target.setAuthType( source.getAuthType() );
        target.setAuthName( source.getAuthName() );

        return target;
    }
}

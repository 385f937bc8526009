/*
 * Spring bean that turns a MobileDataSourceAuth row into a MobileDataSourceAuthSaveReq by copying
 * the four subject fields: authId, authSid, authType and authName. The entity's id, datasourceId
 * and tenantId are not copied, so the request describes only the authorized subject. Both
 * overloads copy the same four fields.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobileDataSourceAuthSaveReq;

import org.springframework.stereotype.Component;

@Component
public class MobileDataSourceAuthToMobileDataSourceAuthSaveReqMapperImpl implements MobileDataSourceAuthToMobileDataSourceAuthSaveReqMapper {

    @Override
    public MobileDataSourceAuthSaveReq convert(MobileDataSourceAuth source) {
        // A null entity maps to null.
        if ( source == null ) {
            return null;
        }

        MobileDataSourceAuthSaveReq mobileDataSourceAuthSaveReq = new MobileDataSourceAuthSaveReq();

        mobileDataSourceAuthSaveReq.setAuthId( source.getAuthId() );
        mobileDataSourceAuthSaveReq.setAuthSid( source.getAuthSid() );
        mobileDataSourceAuthSaveReq.setAuthType( source.getAuthType() );
        mobileDataSourceAuthSaveReq.setAuthName( source.getAuthName() );

        return mobileDataSourceAuthSaveReq;
    }

    @Override
    public MobileDataSourceAuthSaveReq convert(MobileDataSourceAuth source, MobileDataSourceAuthSaveReq target) {
        // A null source returns the target unchanged.
        if ( source == null ) {
            return target;
        }

        // All four fields are overwritten, nulls included. A null target with a non-null source
        // fails here with NullPointerException.
        target.setAuthId( source.getAuthId() );
        target.setAuthSid( source.getAuthSid() );
        target.setAuthType( source.getAuthType() );
        target.setAuthName( source.getAuthName() );

        return target;
    }
}

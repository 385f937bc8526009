/*
 * Copies the four scalar fields of a save request into a MobileDataSourceAuth, either by building
 * a new entity or by filling one the caller supplies. dataSourceList is not carried over. Being a
 * Spring component, it can be injected wherever the mapper interface is required.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDataSourceAuth;

import org.springframework.stereotype.Component;

@Component
public class MobileDataSourceAuthSaveReqToMobileDataSourceAuthMapperImpl implements MobileDataSourceAuthSaveReqToMobileDataSourceAuthMapper {

    @Override
    public MobileDataSourceAuth convert(MobileDataSourceAuthSaveReq source) {
        // A null request yields null rather than an empty entity.
        if ( source == null ) {
            return null;
        }

        MobileDataSourceAuth mobileDataSourceAuth = new MobileDataSourceAuth();

        mobileDataSourceAuth.setAuthId( source.getAuthId() );
        mobileDataSourceAuth.setAuthSid( source.getAuthSid() );
        mobileDataSourceAuth.setAuthName( source.getAuthName() );
        mobileDataSourceAuth.setAuthType( source.getAuthType() );

        return mobileDataSourceAuth;
    }

    @Override
    public MobileDataSourceAuth convert(MobileDataSourceAuthSaveReq source, MobileDataSourceAuth target) {
        // A null request leaves target untouched and returns it. When source is non-null, target
        // must be non-null, or the first setter throws NullPointerException.
        if ( source == null ) {
            return target;
        }

        // Each getter's value is handed to the setter without a null check, so null request fields
        // are passed through as well.
        target.setAuthId( source.getAuthId() );
        target.setAuthSid( source.getAuthSid() );
        target.setAuthName( source.getAuthName() );
        target.setAuthType( source.getAuthType() );

        return target;
    }
}

/*
 * Copies a ThirdMessageConfig into a SaveThirdMessageConfigReq as a Spring bean. One overload
 * builds a new request and the other fills a request the caller already has. Both copy the same
 * thirteen fields by getter and setter, with no conversion. appName and tenantId are not copied,
 * so they keep whatever value the request already had.
 */
package com.drarenor.athena.semc.entity.message;

import com.drarenor.athena.semc.dto.message.SaveThirdMessageConfigReq;

import org.springframework.stereotype.Component;

@Component
public class ThirdMessageConfigToSaveThirdMessageConfigReqMapperImpl implements ThirdMessageConfigToSaveThirdMessageConfigReqMapper {


    @Override
    public SaveThirdMessageConfigReq convert(ThirdMessageConfig source) {
        // A null entity gives a null request instead of an empty one.
        if ( source == null ) {
            return null;
        }

        SaveThirdMessageConfigReq saveThirdMessageConfigReq = new SaveThirdMessageConfigReq();

        // Values are passed as they are, so a null in the entity becomes a null in the request.
        saveThirdMessageConfigReq.setId( source.getId() );
        saveThirdMessageConfigReq.setAppPrimaryId( source.getAppPrimaryId() );
        saveThirdMessageConfigReq.setAppCode( source.getAppCode() );
        saveThirdMessageConfigReq.setAppSource( source.getAppSource() );
        saveThirdMessageConfigReq.setApplicationAppId( source.getApplicationAppId() );
        saveThirdMessageConfigReq.setConfigDesc( source.getConfigDesc() );
        saveThirdMessageConfigReq.setValidStatus( source.getValidStatus() );
        saveThirdMessageConfigReq.setDataGetType( source.getDataGetType() );
        saveThirdMessageConfigReq.setPullPeriod( source.getPullPeriod() );
        saveThirdMessageConfigReq.setAppAccessModel( source.getAppAccessModel() );
        saveThirdMessageConfigReq.setMiddleSystemName( source.getMiddleSystemName() );
        saveThirdMessageConfigReq.setMiddleSystemUid( source.getMiddleSystemUid() );
        saveThirdMessageConfigReq.setDomain( source.getDomain() );

        return saveThirdMessageConfigReq;
    }

    @Override
    public SaveThirdMessageConfigReq convert(ThirdMessageConfig source, SaveThirdMessageConfigReq target) {
        // With no source, the caller's target comes back untouched and may be null. When source is
        // non-null, target must not be null, because the first setter below is called on it.
        if ( source == null ) {
            return target;
        }

        // Every copied field is overwritten, even when the source value is null. For example, a
        // null configDesc in the entity clears a description already set on the target.
        target.setId( source.getId() );
        target.setAppPrimaryId( source.getAppPrimaryId() );
        target.setAppCode( source.getAppCode() );
        target.setAppSource( source.getAppSource() );
        target.setApplicationAppId( source.getApplicationAppId() );
        target.setConfigDesc( source.getConfigDesc() );
        target.setValidStatus( source.getValidStatus() );
        target.setDataGetType( source.getDataGetType() );
        target.setPullPeriod( source.getPullPeriod() );
        target.setAppAccessModel( source.getAppAccessModel() );
        target.setMiddleSystemName( source.getMiddleSystemName() );
        target.setMiddleSystemUid( source.getMiddleSystemUid() );
        target.setDomain( source.getDomain() );

        // Returns the same object that was passed in, so callers can chain the call or ignore the
        // result.
        return target;
    }
}

/*
 * Copies every field of a SaveThirdMessageConfigReq onto a ThirdMessageConfig, either into a new
 * entity or onto one the caller supplies. As a Spring component it is injected wherever the mapper
 * interface is requested. Both methods set the same thirteen fields, so a field added to the
 * request and entity must be added to each method or it is dropped.
 */
package com.drarenor.athena.semc.dto.message;

import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;

import org.springframework.stereotype.Component;

@Component
public class SaveThirdMessageConfigReqToThirdMessageConfigMapperImpl implements SaveThirdMessageConfigReqToThirdMessageConfigMapper {

    @Override
    public ThirdMessageConfig convert(SaveThirdMessageConfigReq req) {
        // A null request yields null rather than an empty entity, so callers must check before
        // using the result.
        if ( req == null ) {
            return null;
        }

        ThirdMessageConfig thirdMessageConfig = new ThirdMessageConfig();

        // Copies are plain assignments, so a null value in the request, such as an absent id or
        // pullPeriod, lands in the entity as null.
        thirdMessageConfig.setId( req.getId() );
        thirdMessageConfig.setAppPrimaryId( req.getAppPrimaryId() );
        thirdMessageConfig.setAppCode( req.getAppCode() );
        thirdMessageConfig.setAppSource( req.getAppSource() );
        thirdMessageConfig.setApplicationAppId( req.getApplicationAppId() );
        thirdMessageConfig.setConfigDesc( req.getConfigDesc() );
        thirdMessageConfig.setDataGetType( req.getDataGetType() );
        thirdMessageConfig.setPullPeriod( req.getPullPeriod() );
        thirdMessageConfig.setAppAccessModel( req.getAppAccessModel() );
        thirdMessageConfig.setMiddleSystemName( req.getMiddleSystemName() );
        thirdMessageConfig.setMiddleSystemUid( req.getMiddleSystemUid() );
        thirdMessageConfig.setDomain( req.getDomain() );
        thirdMessageConfig.setValidStatus( req.getValidStatus() );

        return thirdMessageConfig;
    }

    @Override
    public ThirdMessageConfig convert(SaveThirdMessageConfigReq req, ThirdMessageConfig thirdMessageConfig) {
        // A null request returns the target untouched. A null target with a non-null request
        // throws a NullPointerException at the first setter.
        if ( req == null ) {
            return thirdMessageConfig;
        }

        // Every field is overwritten, nulls included, so a null domain in the request erases a
        // domain already on the target.
        thirdMessageConfig.setId( req.getId() );
        thirdMessageConfig.setAppPrimaryId( req.getAppPrimaryId() );
        thirdMessageConfig.setAppCode( req.getAppCode() );
        thirdMessageConfig.setAppSource( req.getAppSource() );
        thirdMessageConfig.setApplicationAppId( req.getApplicationAppId() );
        thirdMessageConfig.setConfigDesc( req.getConfigDesc() );
        thirdMessageConfig.setDataGetType( req.getDataGetType() );
        thirdMessageConfig.setPullPeriod( req.getPullPeriod() );
        thirdMessageConfig.setAppAccessModel( req.getAppAccessModel() );
        thirdMessageConfig.setMiddleSystemName( req.getMiddleSystemName() );
        thirdMessageConfig.setMiddleSystemUid( req.getMiddleSystemUid() );
        thirdMessageConfig.setDomain( req.getDomain() );
        thirdMessageConfig.setValidStatus( req.getValidStatus() );

        // Returns the same instance passed in, so callers may ignore the result.
        return thirdMessageConfig;
    }
}

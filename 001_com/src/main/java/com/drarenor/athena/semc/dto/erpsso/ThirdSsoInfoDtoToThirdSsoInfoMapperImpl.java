/*
 * Implements the ThirdSsoInfoDto-to-ThirdSsoInfo mapping as a Spring component by copying fourteen
 * properties one by one. One method builds a new entity and the other writes into an entity the
 * caller supplies. Both copy the same properties in the same order, so a property added to one
 * method must also be added to the other.
 */
package com.drarenor.athena.semc.dto.erpsso;

import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;

import org.springframework.stereotype.Component;

@Component
public class ThirdSsoInfoDtoToThirdSsoInfoMapperImpl implements ThirdSsoInfoDtoToThirdSsoInfoMapper {

    /**
     * Returns null for null input rather than an empty entity, so callers must check the result.
     */
    @Override
    public ThirdSsoInfo convert(ThirdSsoInfoDto source) {
        if ( source == null ) {
            return null;
        }

        ThirdSsoInfo thirdSsoInfo = new ThirdSsoInfo();

        thirdSsoInfo.setId( source.getId() );
        thirdSsoInfo.setAppCode( source.getAppCode() );
        thirdSsoInfo.setAppName( source.getAppName() );
        thirdSsoInfo.setAppDesc( source.getAppDesc() );
        thirdSsoInfo.setCallBackUrl( source.getCallBackUrl() );
        thirdSsoInfo.setAppToken( source.getAppToken() );
        thirdSsoInfo.setAppId( source.getAppId() );
        thirdSsoInfo.setAppSecret( source.getAppSecret() );
        thirdSsoInfo.setUserBindFlag( source.getUserBindFlag() );
        thirdSsoInfo.setValidStatus( source.getValidStatus() );
        thirdSsoInfo.setTenantId( source.getTenantId() );
        thirdSsoInfo.setExtend( source.getExtend() );
        thirdSsoInfo.setProtocolType( source.getProtocolType() );
        thirdSsoInfo.setCasServerUrl( source.getCasServerUrl() );

        return thirdSsoInfo;
    }

    @Override
    public ThirdSsoInfo convert(ThirdSsoInfoDto source, ThirdSsoInfo target) {
        // A null source leaves target untouched and returns it as given.
        if ( source == null ) {
            return target;
        }

        // Every listed property is overwritten, even with nulls from the source, so a partial DTO
        // clears existing fields such as id. Target must be non-null here, or this first setter
        // throws NullPointerException.
        target.setId( source.getId() );
        target.setAppCode( source.getAppCode() );
        target.setAppName( source.getAppName() );
        target.setAppDesc( source.getAppDesc() );
        target.setCallBackUrl( source.getCallBackUrl() );
        target.setAppToken( source.getAppToken() );
        target.setAppId( source.getAppId() );
        target.setAppSecret( source.getAppSecret() );
        target.setUserBindFlag( source.getUserBindFlag() );
        target.setValidStatus( source.getValidStatus() );
        target.setTenantId( source.getTenantId() );
        target.setExtend( source.getExtend() );
        target.setProtocolType( source.getProtocolType() );
        target.setCasServerUrl( source.getCasServerUrl() );

        return target;
    }
}

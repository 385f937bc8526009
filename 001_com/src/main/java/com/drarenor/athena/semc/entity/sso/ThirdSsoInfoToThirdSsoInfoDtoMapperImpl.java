/*
 * Spring component that copies an SSO application entity into its DTO field by field, either into
 * a fresh DTO or into one the caller supplies. Values are assigned by reference, but every copied
 * value is an immutable String, Long or Integer, so the DTO shares no mutable state with the
 * entity.
 */
package com.drarenor.athena.semc.entity.sso;

import com.drarenor.athena.semc.dto.erpsso.ThirdSsoInfoDto;

import org.springframework.stereotype.Component;

@Component
public class ThirdSsoInfoToThirdSsoInfoDtoMapperImpl implements ThirdSsoInfoToThirdSsoInfoDtoMapper{

  @Override
  public ThirdSsoInfoDto convert(ThirdSsoInfo source) {
    // A null entity yields null rather than an empty DTO.
    if ( source == null ) {
      return null;
    }

    ThirdSsoInfoDto thirdSsoInfoDto = new ThirdSsoInfoDto();

    thirdSsoInfoDto.setId( source.getId() );
    thirdSsoInfoDto.setAppCode( source.getAppCode() );
    thirdSsoInfoDto.setAppName( source.getAppName() );
    thirdSsoInfoDto.setAppDesc( source.getAppDesc() );
    thirdSsoInfoDto.setCallBackUrl( source.getCallBackUrl() );
    thirdSsoInfoDto.setAppToken( source.getAppToken() );
    thirdSsoInfoDto.setAppId( source.getAppId() );
    thirdSsoInfoDto.setAppSecret( source.getAppSecret() );
    thirdSsoInfoDto.setUserBindFlag( source.getUserBindFlag() );
    thirdSsoInfoDto.setValidStatus( source.getValidStatus() );
    thirdSsoInfoDto.setTenantId( source.getTenantId() );
    thirdSsoInfoDto.setExtend( source.getExtend() );
    thirdSsoInfoDto.setProtocolType( source.getProtocolType() );
    thirdSsoInfoDto.setCasServerUrl( source.getCasServerUrl() );

    return thirdSsoInfoDto;
  }

  /**
   * A null source returns the target untouched; otherwise each listed field overwrites the
   * target's value, even with null, so null entity fields clear the matching DTO fields.
   */
  @Override
  public ThirdSsoInfoDto convert(ThirdSsoInfo source, ThirdSsoInfoDto target) {
    if ( source == null ) {
      return target;
    }

    // A null target with a non-null source fails here with a NullPointerException.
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

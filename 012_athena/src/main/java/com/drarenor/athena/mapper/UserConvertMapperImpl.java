/*
 * Implements UserConvertMapper as a Spring component by copying each property from a source getter
 * into a new target object. Every method returns null for a null source. The two list methods
 * convert element by element through protected helpers, keeping source order. Only toUserPO fills
 * in defaults; the other methods pass values through as they are, nulls included.
 */
package com.drarenor.athena.mapper;

import com.drarenor.athena.dto.TenantDetailDto;
import com.drarenor.athena.dto.UserLoginDto;
import com.drarenor.athena.dto.UserLoginResDto;
import com.drarenor.athena.http.dto.IamTenantCustomInfo;
import com.drarenor.athena.http.iam.dto.AuthorizedTenantInfo;
import com.drarenor.athena.http.iam.dto.IamUserLoginReqDto;
import com.drarenor.athena.mysql.domain.user.UserPO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class UserConvertMapperImpl implements UserConvertMapper {

    /**
     * Only six properties are copied; the login name is renamed to userId, and everything else in
     * UserLoginDto is left out of the IAM request.
     */
    @Override
    public IamUserLoginReqDto toIamUserLoginReqDto(UserLoginDto userLoginDto) {
        if ( userLoginDto == null ) {
            return null;
        }

        IamUserLoginReqDto iamUserLoginReqDto = new IamUserLoginReqDto();

        iamUserLoginReqDto.setUserId( userLoginDto.getName() );
        iamUserLoginReqDto.setIdentityType( userLoginDto.getIdentityType() );
        iamUserLoginReqDto.setVerificationCode( userLoginDto.getVerificationCode() );
        iamUserLoginReqDto.setPasswordHash( userLoginDto.getPasswordHash() );
        iamUserLoginReqDto.setClientEncryptPublicKey( userLoginDto.getClientEncryptPublicKey() );
        iamUserLoginReqDto.setDeviceId( userLoginDto.getDeviceId() );

        return iamUserLoginReqDto;
    }

    /**
     * Sets only state, currentBranch and name; any other UserPO field keeps whatever the no-arg
     * constructor leaves. Example: state null and currentBranch "feature" give state 2 and branch
     * "feature".
     */
    @Override
    public UserPO toUserPO(UserLoginDto userLoginDto) {
        if ( userLoginDto == null ) {
            return null;
        }

        UserPO userPO = new UserPO();

        // Only null triggers the default, so a non-null state such as 0 is kept as it is.
        if ( userLoginDto.getState() != null ) {
            userPO.setState( userLoginDto.getState() );
        }
        else {
            userPO.setState( 2 );
        }
        // An empty string is non-null, so "" is stored rather than being replaced by "develop".
        if ( userLoginDto.getCurrentBranch() != null ) {
            userPO.setCurrentBranch( userLoginDto.getCurrentBranch() );
        }
        else {
            userPO.setCurrentBranch( "develop" );
        }
        userPO.setName( userLoginDto.getName() );

        return userPO;
    }

    /**
     * Copies fourteen properties with no defaults, so a null state or currentBranch stays null
     * here, unlike toUserPO; verificationCode is not carried into the response.
     */
    @Override
    public UserLoginResDto toUserLoginResDto(UserLoginDto userLoginDto) {
        if ( userLoginDto == null ) {
            return null;
        }

        UserLoginResDto userLoginResDto = new UserLoginResDto();

        userLoginResDto.setName( userLoginDto.getName() );
        userLoginResDto.setUserId( userLoginDto.getUserId() );
        userLoginResDto.setUserName( userLoginDto.getUserName() );
        userLoginResDto.setPasswordHash( userLoginDto.getPasswordHash() );
        userLoginResDto.setClientEncryptPublicKey( userLoginDto.getClientEncryptPublicKey() );
        userLoginResDto.setState( userLoginDto.getState() );
        userLoginResDto.setToken( userLoginDto.getToken() );
        userLoginResDto.setCurrentBranch( userLoginDto.getCurrentBranch() );
        userLoginResDto.setIamToken( userLoginDto.getIamToken() );
        userLoginResDto.setDefaultTenantId( userLoginDto.getDefaultTenantId() );
        userLoginResDto.setDefaultTenantName( userLoginDto.getDefaultTenantName() );
        userLoginResDto.setAgreeAgreement( userLoginDto.isAgreeAgreement() );
        userLoginResDto.setDeviceId( userLoginDto.getDeviceId() );
        userLoginResDto.setIdentityType( userLoginDto.getIdentityType() );

        return userLoginResDto;
    }

    /**
     * An empty input gives a new empty list; a null element becomes a null entry, because the
     * helper returns null for it.
     */
    @Override
    public List<TenantDetailDto> toTenantDetailDto(List<AuthorizedTenantInfo> authorizedTenantInfo) {
        if ( authorizedTenantInfo == null ) {
            return null;
        }

        // The capacity is set to the source size, since the output always has exactly one entry
        // per input element.
        List<TenantDetailDto> list = new ArrayList<TenantDetailDto>( authorizedTenantInfo.size() );
        for ( AuthorizedTenantInfo authorizedTenantInfo1 : authorizedTenantInfo ) {
            list.add( authorizedTenantInfoToTenantDetailDto( authorizedTenantInfo1 ) );
        }

        return list;
    }

    @Override
    public List<TenantDetailDto> tenantCustomInfoToTenantDetail(List<IamTenantCustomInfo> iamTenantCustomInfos) {
        if ( iamTenantCustomInfos == null ) {
            return null;
        }

        List<TenantDetailDto> list = new ArrayList<TenantDetailDto>( iamTenantCustomInfos.size() );
        for ( IamTenantCustomInfo iamTenantCustomInfo : iamTenantCustomInfos ) {
            list.add( iamTenantCustomInfoToTenantDetailDto( iamTenantCustomInfo ) );
        }

        return list;
    }

    /**
     * Copies sixteen tenant properties, including potentialCustomerId, confirm, defaultLanguage,
     * status, imageUrl and isDefault.
     */
    protected TenantDetailDto authorizedTenantInfoToTenantDetailDto(AuthorizedTenantInfo authorizedTenantInfo) {
        if ( authorizedTenantInfo == null ) {
            return null;
        }

        TenantDetailDto tenantDetailDto = new TenantDetailDto();

        tenantDetailDto.setSid( authorizedTenantInfo.getSid() );
        tenantDetailDto.setId( authorizedTenantInfo.getId() );
        tenantDetailDto.setName( authorizedTenantInfo.getName() );
        tenantDetailDto.setCustomerId( authorizedTenantInfo.getCustomerId() );
        tenantDetailDto.setPotentialCustomerId( authorizedTenantInfo.getPotentialCustomerId() );
        tenantDetailDto.setConfirm( authorizedTenantInfo.getConfirm() );
        tenantDetailDto.setEnterpriseType( authorizedTenantInfo.getEnterpriseType() );
        tenantDetailDto.setTestTenant( authorizedTenantInfo.getTestTenant() );
        tenantDetailDto.setExperience( authorizedTenantInfo.getExperience() );
        tenantDetailDto.setTeamId( authorizedTenantInfo.getTeamId() );
        tenantDetailDto.setDefaultLanguage( authorizedTenantInfo.getDefaultLanguage() );
        tenantDetailDto.setIsv( authorizedTenantInfo.getIsv() );
        tenantDetailDto.setIsvApplyStatus( authorizedTenantInfo.getIsvApplyStatus() );
        tenantDetailDto.setStatus( authorizedTenantInfo.getStatus() );
        tenantDetailDto.setImageUrl( authorizedTenantInfo.getImageUrl() );
        tenantDetailDto.setIsDefault( authorizedTenantInfo.getIsDefault() );

        return tenantDetailDto;
    }

    /**
     * Copies only ten properties; potentialCustomerId, confirm, defaultLanguage, status, imageUrl
     * and isDefault are left as the new TenantDetailDto has them, so tenants from this source
     * differ from those built by the authorized-tenant helper.
     */
    protected TenantDetailDto iamTenantCustomInfoToTenantDetailDto(IamTenantCustomInfo iamTenantCustomInfo) {
        if ( iamTenantCustomInfo == null ) {
            return null;
        }

        TenantDetailDto tenantDetailDto = new TenantDetailDto();

        tenantDetailDto.setSid( iamTenantCustomInfo.getSid() );
        tenantDetailDto.setId( iamTenantCustomInfo.getId() );
        tenantDetailDto.setName( iamTenantCustomInfo.getName() );
        tenantDetailDto.setCustomerId( iamTenantCustomInfo.getCustomerId() );
        tenantDetailDto.setEnterpriseType( iamTenantCustomInfo.getEnterpriseType() );
        tenantDetailDto.setTestTenant( iamTenantCustomInfo.getTestTenant() );
        tenantDetailDto.setExperience( iamTenantCustomInfo.getExperience() );
        tenantDetailDto.setTeamId( iamTenantCustomInfo.getTeamId() );
        tenantDetailDto.setIsv( iamTenantCustomInfo.getIsv() );
        tenantDetailDto.setIsvApplyStatus( iamTenantCustomInfo.getIsvApplyStatus() );

        return tenantDetailDto;
    }
}

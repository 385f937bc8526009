/*
 * Declares the MapStruct conversions among login DTOs, the IAM login request, the user persistence
 * object and tenant detail DTOs. componentModel "spring" makes the implementation injectable as a
 * Spring bean. Properties with matching names map implicitly; only renames and defaults are
 * declared.
 */
package com.drarenor.athena.mapper;

import com.drarenor.athena.dto.TenantDetailDto;
import com.drarenor.athena.dto.UserLoginDto;
import com.drarenor.athena.dto.UserLoginResDto;
import com.drarenor.athena.http.dto.IamTenantCustomInfo;
import com.drarenor.athena.http.iam.dto.AuthorizedTenantInfo;
import com.drarenor.athena.http.iam.dto.IamUserLoginReqDto;
import com.drarenor.athena.mysql.domain.user.UserPO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface UserConvertMapper {

    /**
     * The login name becomes the IAM request's userId.
     */
    @Mapping(source = "name",target = "userId")
    IamUserLoginReqDto toIamUserLoginReqDto(UserLoginDto userLoginDto);

    /**
     * Defaults apply only when the source value is null: state becomes 2 and currentBranch becomes
     * "develop".
     */
    @Mappings(value = {
            @Mapping(target = "state",source = "state",defaultValue = "2"),
            @Mapping(target = "currentBranch",source = "currentBranch" ,defaultValue = "develop")
    })
    UserPO toUserPO(UserLoginDto userLoginDto);

    UserLoginResDto toUserLoginResDto(UserLoginDto userLoginDto);

    List<TenantDetailDto> toTenantDetailDto(List<AuthorizedTenantInfo> authorizedTenantInfo);

    List<TenantDetailDto> tenantCustomInfoToTenantDetail(List<IamTenantCustomInfo> iamTenantCustomInfos);
}

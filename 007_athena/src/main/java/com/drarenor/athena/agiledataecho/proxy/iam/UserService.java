/*
 * Declares user-account lookups and updates: fetching a UserDTO by id, email or phone, reading
 * language names and metadata, do-not-disturb and contact settings, replying to invitations, and
 * reading or updating personalized info. Several lookups come in pairs, with and without a login
 * token.
 */
package com.drarenor.athena.agiledataecho.proxy.iam;

import com.drarenor.athena.agiledataecho.domain.InnerExistDTO;
import com.drarenor.athena.agiledataecho.domain.PersonalizedDto;
import com.drarenor.athena.agiledataecho.domain.ReplyInviteResultDTO;
import com.drarenor.athena.agiledataecho.domain.UserMetadataDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.iam.sdk.meta.dto.response.UserDTO;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * 名称：UserService
 */
public interface UserService {

    UserDTO query(String loginToken, String userId);

    UserDTO query(String userId);

    UserDTO queryByEmail(String email);

    UserDTO queryByPhone(String phone);

    UserDTO queryByEmail(String email, String loginToken);

    UserDTO queryByPhone(String phone, String loginToken);

    /**
     * Takes the user id, email and phone keys of the narrower overloads in one call, with a login
     * token.
     */
    UserDTO query(String userId, String email, String phone, String loginToken);

    String getUserLangNameByUserId(String userId, String tenantId, String lang);

    /**
     * Returns a primitive boolean, so unlike the boxed returns in this interface it is never null.
     */
    boolean getMessageDoNotDisturbUserId(String userId, String loginToken, String messageGroup);

    UserDTO getTargetUser(String targetUserId, String loginToken);

    String getUserAcceptContacts(String userId, Long messageId ,String loginToken);

    UserMetadataDTO getUserMetadataAllTenant(String loginToken);

    String getUserLangMetadataAllTenant(String userId, String tenantId);

    UserMetadataDTO getUserMetadataInAllTenant(String targetTenantId);

    ReplyInviteResultDTO replyInvite(String relationId, String loginToken, String lang, String status);

    InnerExistDTO emailInnerExist(String userTokenTenant);

    InnerExistDTO phoneInnerExist(String phone);

    PersonalizedDto queryPersonalizedInfo(Long longEcho, String localname, String token, String s);

    int updatePersonalizedInfo(String key, List<Object> value);

    String queryUserEmail(String uid);

    String getActualPerformId(String token, String userId, AuthoredUser user);

    /**
     * Returns the raw Spring ResponseEntity with an untyped Map body, so callers can see the
     * status and headers as well as the data.
     */
    ResponseEntity<Map> invoiceTaxno(String url, AuthoredUser user);

    List<String> getEmployee(List<String> accountIds, AuthoredUser authoredUser);

    /**
     * The boxed Integer return type can hold null, so unboxing it without a check can throw
     * NullPointerException.
     */
    Integer queryUserType(String userId, String tenantId);
}

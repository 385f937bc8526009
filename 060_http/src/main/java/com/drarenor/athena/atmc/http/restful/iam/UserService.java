/*
 * Contract for IAM user lookups. It fetches a user by id, using either the context token or an
 * explicit token, or by email. It reads language metadata, the user type and the target user who
 * receives tasks for a user. It also resolves an actual performer id, filters employees from a
 * user list and queries an invoice tax number with the calling user's credentials.
 */
package com.drarenor.athena.atmc.http.restful.iam;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserMetadataDTO;
import org.springframework.http.ResponseEntity;

import java.util.List;
import java.util.Map;

/**
 * UserService
 */
public interface UserService {
    UserDTO query(String performerId);
    UserMetadataDTO getUserMetadataInAllTenant(String performerId);
    String getUserLangMetadataAllTenant(String userId, String token);
    String getUserLangNameByUserId(String userId, String tenantId, String token);
    UserDTO query(String userId, String token);
    UserDTO queryByEmail(String contacts);
    Integer queryUserType(String userId, String token);
    ResponseEntity<Map> invoiceTaxno(String unifyNumber, AuthoredUser user);
    String getActualPerformId(String customTenantId, String emailAddress, AuthoredUser user);
    List<String> getEmployee(List<String> userList, AuthoredUser user);
    UserDTO getTargetUser(String userId, String token);
}

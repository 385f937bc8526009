/*
 * Implements the IAM user interface with a single working call. getUserLangNameByUserId posts a
 * metadata lookup to iamUri and pulls the stored value out of the reply's data object. Every other
 * method throws UnsupportedOperationException with the method name as its message. As a result,
 * the overloads of query, queryByEmail and queryByPhone cannot be told apart by message.
 */
package com.drarenor.athena.agiledataecho.proxy.iam.impl;

import com.drarenor.athena.agiledataecho.domain.InnerExistDTO;
import com.drarenor.athena.agiledataecho.domain.PersonalizedDto;
import com.drarenor.athena.agiledataecho.domain.ReplyInviteResultDTO;
import com.drarenor.athena.agiledataecho.domain.UserMetadataDTO;
import com.drarenor.athena.agiledataecho.proxy.iam.UserService;
import com.drarenor.athena.agiledataecho.util.IamApiConstant;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.iam.sdk.meta.dto.response.UserDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * IAM代理：只实现本服务调用的用户语言查询
 */
@Service
public class UserServiceImpl implements UserService {

    /**
     * Base address from iam.uri; the lookup path is appended directly.
     */
    @Value("${iam.uri}")
    private String iamUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 用户在租户下的语言(用户元数据 basic/dapAcceptLanguage)；第三个参数为用户token
     */
    @Override
    public String getUserLangNameByUserId(String userId, String tenantId, String lang) {
        // The body asks for one metadata entry, catalogId "basic" and key "dapAcceptLanguage",
        // scoped to the given userId and tenantId.
        Map<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        body.put("tenantId", tenantId);
        body.put("catalogId", "basic");
        body.put("key", "dapAcceptLanguage");
        HttpHeaders headers = new HttpHeaders();
        // The third argument goes out as the digi-middleware-auth-user header, the only header
        // set. No separate "token" header is added, unlike in the ADE and ADT proxies.
        headers.add("digi-middleware-auth-user", lang);
        ResponseEntity<Map> response = restTemplate.exchange(iamUri + IamApiConstant.USERMETADATA_USER_GET, HttpMethod.POST,
                new HttpEntity<>(body, headers), Map.class);
        // MapUtils returns null for a null body, a missing "data" or a non-map value, and
        // getString then yields null. An absent language therefore gives null rather than an
        // exception; a reply whose data.value is "en_US" returns "en_US".
        Map<String, Object> data = MapUtils.getMap(response.getBody(), "data");
        return MapUtils.getString(data, "value");
    }

    /**
     * Lookup by token and user id is one of three query overloads, all unsupported here.
     */
    @Override
    public UserDTO query(String loginToken, String userId) {
        throw new UnsupportedOperationException("query");
    }

    @Override
    public UserDTO query(String userId) {
        throw new UnsupportedOperationException("query");
    }

    /**
     * The email and phone lookups, with or without a login token, are all unsupported.
     */
    @Override
    public UserDTO queryByEmail(String email) {
        throw new UnsupportedOperationException("queryByEmail");
    }

    @Override
    public UserDTO queryByPhone(String phone) {
        throw new UnsupportedOperationException("queryByPhone");
    }

    @Override
    public UserDTO queryByEmail(String email, String loginToken) {
        throw new UnsupportedOperationException("queryByEmail");
    }

    @Override
    public UserDTO queryByPhone(String phone, String loginToken) {
        throw new UnsupportedOperationException("queryByPhone");
    }

    @Override
    public UserDTO query(String userId, String email, String phone, String loginToken) {
        throw new UnsupportedOperationException("query");
    }

    /**
     * Do-not-disturb, target-user and contact lookups are not served here, so their declared
     * return values are never produced.
     */
    @Override
    public boolean getMessageDoNotDisturbUserId(String userId, String loginToken, String messageGroup) {
        throw new UnsupportedOperationException("getMessageDoNotDisturbUserId");
    }

    @Override
    public UserDTO getTargetUser(String targetUserId, String loginToken) {
        throw new UnsupportedOperationException("getTargetUser");
    }

    @Override
    public String getUserAcceptContacts(String userId, Long messageId,String loginToken) {
        throw new UnsupportedOperationException("getUserAcceptContacts");
    }

    /**
     * Metadata lookups across tenants throw here; only the single-tenant language lookup above is
     * implemented.
     */
    @Override
    public UserMetadataDTO getUserMetadataAllTenant(String loginToken) {
        throw new UnsupportedOperationException("getUserMetadataAllTenant");
    }

    @Override
    public String getUserLangMetadataAllTenant(String userId, String tenantId) {
        throw new UnsupportedOperationException("getUserLangMetadataAllTenant");
    }

    @Override
    public UserMetadataDTO getUserMetadataInAllTenant(String targetTenantId) {
        throw new UnsupportedOperationException("getUserMetadataInAllTenant");
    }

    /**
     * Invitation replies and the email and phone existence checks throw.
     */
    @Override
    public ReplyInviteResultDTO replyInvite(String relationId, String loginToken, String lang, String status) {
        throw new UnsupportedOperationException("replyInvite");
    }

    @Override
    public InnerExistDTO emailInnerExist(String userTokenTenant) {
        throw new UnsupportedOperationException("emailInnerExist");
    }

    @Override
    public InnerExistDTO phoneInnerExist(String phone) {
        throw new UnsupportedOperationException("phoneInnerExist");
    }

    /**
     * Reads and writes of personalized info throw, so updatePersonalizedInfo never returns its
     * int.
     */
    @Override
    public PersonalizedDto queryPersonalizedInfo(Long longEcho, String localname, String token, String s) {
        throw new UnsupportedOperationException("queryPersonalizedInfo");
    }

    @Override
    public int updatePersonalizedInfo(String key, List<Object> value) {
        throw new UnsupportedOperationException("updatePersonalizedInfo");
    }

    @Override
    public String queryUserEmail(String uid) {
        throw new UnsupportedOperationException("queryUserEmail");
    }

    /**
     * The remaining lookups, from performer id to user type, throw as well, including invoiceTaxno
     * despite its ResponseEntity return type.
     */
    @Override
    public String getActualPerformId(String token, String userId, AuthoredUser user) {
        throw new UnsupportedOperationException("getActualPerformId");
    }

    @Override
    public ResponseEntity<Map> invoiceTaxno(String url, AuthoredUser user) {
        throw new UnsupportedOperationException("invoiceTaxno");
    }

    @Override
    public List<String> getEmployee(List<String> accountIds, AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("getEmployee");
    }

    @Override
    public Integer queryUserType(String userId, String tenantId) {
        throw new UnsupportedOperationException("queryUserType");
    }
}

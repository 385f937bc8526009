/*
 * Fetches an encrypted configuration from a remote service, and builds random passwords from up to
 * four character groups. The fetch joins tddUri with a fixed path and sends the caller's token
 * taken from the auth context. makePassword shares only the SecureRandom field with the rest of
 * the class.
 */
package com.drarenor.athena.atmc.http.restful.semc.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.restful.semc.model.EncryptedConfigDTO;
import com.drarenor.athena.atmc.http.restful.semc.model.EncryptedConfigVO;
import java.security.SecureRandom;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class TddServiceImpl {

    private static final String ENCRYPTED_CONFIG = "/api/tdd/v1/encrypted/config";

    /**
     * The order matters: the first complexity groups are taken from the front, with digits first
     * and symbols last.
     */
    private static final String[] CHAR_GROUPS = {"0123456789", "abcdefghijklmnopqrstuvwxyz", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "!@#$%^&*"};

    private final SecureRandom random = new SecureRandom();

    /**
     * Defaults to an empty string when the property is unset.
     */
    @Value("${tdd.uri:}")
    private String tddUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 租户的加密下载配置
     */
    public EncryptedConfigVO getEncryptedConfig(EncryptedConfigDTO encryptedConfigDTO) {
        HttpHeaders headers = new HttpHeaders();
        // Requires an authenticated context; the user's token is sent in a header named token.
        headers.add("token", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        BaseResultDTO<EncryptedConfigVO> result = restTemplate.exchange(tddUri + ENCRYPTED_CONFIG, HttpMethod.POST, new HttpEntity<>(encryptedConfigDTO, headers),
                new ParameterizedTypeReference<BaseResultDTO<EncryptedConfigVO>>() {
                }).getBody();
        // An empty response body gives null; otherwise the payload is taken from the result, with
        // the message passed along for its error case.
        return result == null ? null : result.getResponseWithException("获取加密配置异常");
    }

    /**
     * 解压密码：复杂度为使用的字符种类数(数字、小写、大写、符号)，每种至少一个
     */
    public String makePassword(Integer passwordComplexity, Integer passwordLength) {
        // Clamps the complexity to 1..4, with null counting as 1; for example 0 gives 1 group and
        // 7 gives 4.
        int groups = Math.max(1, Math.min(CHAR_GROUPS.length, passwordComplexity == null ? 1 : passwordComplexity));
        StringBuilder password = new StringBuilder();
        // The length is at least the group count, and null means 8; complexity 4 with length 2
        // still yields 4 characters.
        for (int i = 0; i < Math.max(groups, passwordLength == null ? 8 : passwordLength); i++) {
            // Position i below groups takes group i, so each chosen group appears at least once,
            // and later positions pick a random group. With complexity 3 and length 6 the result
            // is a digit, a lowercase letter, an uppercase letter, then three from any of those.
            String group = CHAR_GROUPS[i < groups ? i : random.nextInt(groups)];
            password.append(group.charAt(random.nextInt(group.length())));
        }
        return password.toString();
    }

}

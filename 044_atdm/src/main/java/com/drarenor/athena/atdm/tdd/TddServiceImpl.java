/*
 * Gets encryption settings from the TDD service over HTTP and generates random passwords.
 * getEncryptedConfig posts the request DTO and unwraps the result. makePassword needs no remote
 * call: it draws characters from up to four ordered character groups with a shared SecureRandom.
 */
package com.drarenor.athena.atdm.tdd;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.tdd.EncryptedConfigDTO;
import com.drarenor.athena.atdm.action.dto.tdd.EncryptedConfigVO;
import com.drarenor.athena.atdm.action.gateway.TddService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.security.SecureRandom;

/**
 * 数据加密(TDD)配置
 */
@Service
public class TddServiceImpl implements TddService {

    /**
     * Ordered groups of digits, lowercase, uppercase and symbols; a complexity of n uses the first
     * n groups.
     */
    private static final String[] CHAR_GROUPS = {"0123456789", "abcdefghijklmnopqrstuvwxyz", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "!@#$%^&*"};

    private final SecureRandom random = new SecureRandom();

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public EncryptedConfigVO getEncryptedConfig(EncryptedConfigDTO encryptedConfigDTO) {
        // Posts the DTO to the TDD base URI plus a fixed path. A null response body gives null;
        // otherwise the payload is unwrapped through getResponseWithException with an error
        // message.
        BaseResultDTO<EncryptedConfigVO> result = restTemplate.exchange(envProperties.getTddUri() + "/api/tdd/v1/encrypted/config",
                HttpMethod.POST, new HttpEntity<>(encryptedConfigDTO), new ParameterizedTypeReference<BaseResultDTO<EncryptedConfigVO>>() {
                }).getBody();
        return result == null ? null : result.getResponseWithException("获取加密配置异常");
    }

    /**
     * 口令复杂度为使用的字符种类数(数字、小写、大写、符号)，每种至少一个
     */
    @Override
    public String makePassword(Integer complexity, Integer length) {
        // Complexity is clamped to 1..4, with null meaning 1; for example, 0 gives 1 and 9 gives
        // 4.
        int groups = Math.max(1, Math.min(CHAR_GROUPS.length, complexity == null ? 1 : complexity));
        // Length defaults to 8 and is raised to at least the group count, so complexity 4 with
        // length 2 still gives 4 characters.
        int size = Math.max(groups, length == null ? 8 : length);
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // The first positions, one per group, each take a character from a different group in
            // order, so every chosen group appears at least once; later positions pick a random
            // group. For example, complexity 3 and length 6 give a digit, a lowercase letter, an
            // uppercase letter, then three characters from random groups.
            String group = CHAR_GROUPS[i < groups ? i : random.nextInt(groups)];
            password.append(group.charAt(random.nextInt(group.length())));
        }
        return password.toString();
    }
}

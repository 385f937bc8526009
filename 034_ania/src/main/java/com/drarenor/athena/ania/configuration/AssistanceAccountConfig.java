/*
 * Holds the assistance.* settings: a general account, and a map from assistant code to account id
 * that is looked up in both directions and exposed as lists of its keys and values.
 */
package com.drarenor.athena.ania.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "assistance")
public class AssistanceAccountConfig {
    /**
     * 通用类型ME专用账号
     */
    private String account;

    /**
     * 专有类型ME对应账号
     */
    private Map<String, String> customerAccIdMap;

    /**
     * 根据助理代码获取对应的账号
     */
    public String getCustomerAccIdByAssistanceCode(String assistanceCode) {
        // A null or blank code returns null without consulting the map.
        if (StringUtils.isNotBlank(assistanceCode)) {
            return customerAccIdMap.get(assistanceCode);
        }
        return null;
    }

    /**
     * 根据账号获取对应的ME助理代码
     */
    public String getAssistanceCodeByCustomerAccId(String customerAccId) {
        // The reverse lookup scans every entry, and customerAccId must not be null. If several
        // codes share one account, the first one in map iteration order wins; no match returns
        // null.
        for (Map.Entry<String, String> entry : customerAccIdMap.entrySet()) {
            if (customerAccId.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public List<String> getAllServiceAccId() {
        return new ArrayList<>(customerAccIdMap.values());
    }

    public List<String> getAllAssistanceCode(){
        List<String> assistanceCodes = new ArrayList<>();
        for (Map.Entry<String, String> entry : customerAccIdMap.entrySet()) {
            assistanceCodes.add(entry.getKey());
        }
        return assistanceCodes;
    }
}

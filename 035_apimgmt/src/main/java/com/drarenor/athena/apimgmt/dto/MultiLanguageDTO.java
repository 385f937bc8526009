/*
 * Carries one text in three languages. Jackson serialises it under the keys zh_TW, zh_CN and
 * en_US, not the Java field names.
 */
package com.drarenor.athena.apimgmt.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class MultiLanguageDTO {
    @JsonProperty("zh_TW")
    private String zhTw;
    @JsonProperty("zh_CN")
    private String zhCn;
    @JsonProperty("en_US")
    private String enUs;
}

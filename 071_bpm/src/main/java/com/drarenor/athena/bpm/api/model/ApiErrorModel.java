/*
 * One failed API call: the app, domain and uri, the error code and message, plus a code and
 * description; it can be built with the Lombok builder or with setters.
 */
package com.drarenor.athena.bpm.api.model;

import com.drarenor.athena.bpm.common.domain.BaseDO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Api 呼叫失败的内容
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiErrorModel extends BaseDO {
    private String code;
    private String appId;
    private String domain;
    private String uri;
    private String errorCode;
    private String errorMessage;
    private String description;
}

/*
 * Pairs the request and success-response message shapes of an API; each message holds one body
 * whose root is an ApiDataFieldMetadataDTO tree.
 */
package com.drarenor.athena.athena_deployer_service.domain.action;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * ESP api 请求/成功响应的结构
 */
@Data
@Accessors(chain = true)
public class ApiDataMetadataDTO {

    private ApiMessageDTO request;

    private ApiMessageDTO response_success;

    @Data
    public static class ApiMessageDTO {

        private ApiDataFieldMetadataDTO body;
    }
}

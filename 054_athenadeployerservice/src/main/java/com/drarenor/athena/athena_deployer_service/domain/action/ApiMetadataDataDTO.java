/*
 * Chainable bean for one API's metadata: version, multi-language description and remark, type,
 * URL, a boxed idempotency flag that may be null, and the request and response structure in
 * data_metadata.
 */
package com.drarenor.athena.athena_deployer_service.domain.action;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * ESP api 元数据
 */
@Data
@Accessors(chain = true)
public class ApiMetadataDataDTO {

    private String api_version;

    private MultiLanguageDTO<String> description;

    private MultiLanguageDTO<String> remark;

    private String type;

    private String url;

    private Boolean idempotency;

    private ApiDataMetadataDTO data_metadata;
}

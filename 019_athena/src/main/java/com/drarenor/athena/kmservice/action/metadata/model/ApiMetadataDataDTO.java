/*
 * Lombok data holder for one API's metadata: multilingual description and remark, version, update
 * time, URL, type, idempotency flag and data layout.
 */
package com.drarenor.athena.kmservice.action.metadata.model;

import com.drarenor.athena.dto.MultiLanguageDTO;
import lombok.Data;

@Data
public class ApiMetadataDataDTO {

    private MultiLanguageDTO description;

    private String lastUpdateTime;

    private MultiLanguageDTO remark;

    private String api_version;

    private ApiDataMetadataDTO data_metadata;

    private String type;

    private String url;

    private Boolean idempotency;

    private String api_name;
}

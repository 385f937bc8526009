/*
 * Response side of an API contract, shaped like ApiRequestDTO and reusing its header item type.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import java.util.List;

public class ApiResponseDTO {
    private List<ApiRequestHeaderItemDTO> header;
    /**
     * Root field description of the response body.
     */
    private ApiDataFieldMetadataDTO body;

    public List<ApiRequestHeaderItemDTO> getHeader() {
        return header;
    }

    public void setHeader(List<ApiRequestHeaderItemDTO> header) {
        this.header = header;
    }

    public ApiDataFieldMetadataDTO getBody() {
        return body;
    }

    public void setBody(ApiDataFieldMetadataDTO body) {
        this.body = body;
    }
}

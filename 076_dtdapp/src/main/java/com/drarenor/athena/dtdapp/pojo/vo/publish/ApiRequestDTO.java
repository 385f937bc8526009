/*
 * Request side of an API contract: a list of header entries plus a body given as the root of a
 * field tree.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import java.util.List;

public class ApiRequestDTO {
    private List<ApiRequestHeaderItemDTO> header;
    /**
     * A single field description that acts as the root of the body's nested fields.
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

/*
 * Mirrors a nested reply: a request part holding a list of parameter metadata entries and a
 * response part holding one data metadata entry.
 */
package com.drarenor.athena.atdm.importstatistics.entity.valueobject;

import lombok.Data;

import java.util.List;

/**
 * 动作的多语言元数据(入参、出参)
 */
@Data
public class GetActionLocaleResponseDTO {

    private Request request;

    private Response response;

    @Data
    public static class Request {
        private List<ApiDataFieldLocaleMetadataDTO> parameters;
    }

    @Data
    public static class Response {
        private ApiDataFieldLocaleMetadataDTO data;
    }
}

/*
 * Serializable request body holding a list of assistant entries.
 */
package com.drarenor.athena.adt.domain.dto.ania;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 助理请求DTO
 */
@Data
public class AniaAssistantReqDTO implements Serializable {
    private List<Assistant> assistant;

    @Data
    public static class Assistant {
        private String assistantId;
        private String version;
    }
}

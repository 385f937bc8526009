/*
 * Lists assistants, where each nested Assistant entry pairs an assistant ID with its version.
 */
package com.drarenor.athena.ania.dto;

import lombok.Data;

import java.util.List;

/**
 * 小助手信息DTO
 */
@Data
public class FusionAssistantInfoDto {
    private List<Assistant> assistant;

    @Data
    public static class  Assistant{
        /** 小助手ID */
        private String assistantId;
        /** 小助手版本 */
        private String version;
    }
}

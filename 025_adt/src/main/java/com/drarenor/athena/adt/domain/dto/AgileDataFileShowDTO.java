/*
 * Describes how files are shown: a free-form type map plus display definitions, each linking a
 * component and snapshot to a show type and component data.
 */
package com.drarenor.athena.adt.domain.dto;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AgileDataFileShowDTO {
    private Map<String,Object> typeMap;
    private List<AgileDataFileStandard> showDefine;

    @Data
    public static class AgileDataFileStandard{
        private String componentId;
        private String showType;
        private Map<String,Object> abstractComponent;
        private String snapshotId;
    }
}

/*
 * Serializable response holding one module's id and name, a preset flag and its job list, with
 * Lombok-generated accessors and builder.
 */
package com.drarenor.athena.semc.vo.machine;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TopicPresetResp implements Serializable {


    /**
     * Boxed Boolean, so it stays null until set.
     */
    private Boolean isHavePreset;

    private String moduleId;

    private String moduleName;

    private List<TopicPresetJobResp> topicpList;
}

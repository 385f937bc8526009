/*
 * Serializable Lombok data holder for one topic preset entry, carrying its name, icon, URL and id,
 * plus case ids as both a list and a single value.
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
public class TopicPresetJobResp implements Serializable {
    private String topicPresetName;
    private String topicPresetIcon;
    private String topicPresetUrl;
    private String topicPresetId;
    private List<String> caseIdList;
    private String caseId;
    /**
     * As a Boolean wrapper this can be null, and Lombok keeps the prefix here, so the accessor is
     * getIsSetCompany().
     */
    private Boolean isSetCompany;
}

/*
 * Serializable Lombok data holder pairing a module with a topic preset, a case and a company menu
 * entry, plus selection state and page titles.
 */
package com.drarenor.athena.semc.vo.machine;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TopicPresetMyAppResp implements Serializable {
    private String moduleId;
    private String moduleName;
    private String caseId;
    private String topicpresetId;
    private String topicpresetName;
    private String companyMenuID;
    /**
     * A Boolean wrapper may be null; the accessors follow the name as spelled, getSelectd() and
     * setSelectd().
     */
    private Boolean selectd;
    /**
     * The Lombok setter and builder store the map reference they are given without copying it.
     */
    private Map<String, String> mutiPageTitle;
}

/*
 * Carries a target tree prepared for an app, with tenant, topic, tree id and name, and a flat list
 * of node info entries.
 */
package com.drarenor.athena.knowledgegraph.dto;

import com.drarenor.athena.knowledgegraph.domain.common.LanguageEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * equals and hashCode compare only the fields declared here and ignore those inherited from
 * LanguageEntity.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class TargetTreeForAppDto extends LanguageEntity {

    private String tenantId;

    private String topicCode;

    private String treeId;

    private String treeName;

    private List<TargetForAppNodeInfoDto> nodeInfos;

}

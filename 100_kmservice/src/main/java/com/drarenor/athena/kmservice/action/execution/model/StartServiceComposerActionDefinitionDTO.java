/*
 * Action definition that adds a completion-callback flag and a service composer id, with Lombok
 * accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class StartServiceComposerActionDefinitionDTO extends ActionDefinitionDTO {
    /**
     * 是否需要完成回调
     */
    private boolean            asyncComplete;
    /**
     * 编排ID
     */
    private String             serviceComposerId;
}

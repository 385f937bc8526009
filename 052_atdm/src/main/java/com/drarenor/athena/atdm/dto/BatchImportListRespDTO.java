/*
 * Response entry for a batch-import list: descriptive strings plus nested holders for the import
 * and template action ids, with Lombok generating only getters and setters.
 */
package com.drarenor.athena.atdm.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class BatchImportListRespDTO {
    private String name;
    private String latestUploadTime;
    private String scene;
    private String activityId;
    /**
     * Several import actions may be listed, each with its own id and type, while only one template
     * action is held.
     */
    private List<ImportAction> importAction;
    private TemplateAction templateAction;
    private String type;

    @Getter
    @Setter
    public static class TemplateAction {
        private String actionId;
    }

    @Getter
    @Setter
    public static class ImportAction {
        private String actionId;
        private String actionType;
    }
}

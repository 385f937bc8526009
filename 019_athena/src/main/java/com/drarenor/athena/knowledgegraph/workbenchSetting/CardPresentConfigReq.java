/*
 * Serializable request carrying a page code, tenant id and a nested summary that holds only a
 * display mode.
 */
package com.drarenor.athena.knowledgegraph.workbenchSetting;

import java.io.Serializable;

import lombok.Data;

@Data
public class CardPresentConfigReq implements Serializable {
    private String pageCode;
    private String tenantId;
    private Summary summary;

    @Data
    public static class Summary {
        private String displayMode;
    }
}

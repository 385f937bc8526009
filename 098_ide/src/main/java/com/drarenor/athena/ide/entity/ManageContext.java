/*
 * Lombok data holder for four strings; AssetEntity carries one as manageContext.
 */
package com.drarenor.athena.ide.entity;

import lombok.Data;

@Data
public class ManageContext {
    private String application;
    private String branch;
    private String adpVersion;
    private String dataId;
}

/*
 * Mutable Lombok data holder for one asset: identifiers, type, code, name, description, a string
 * payload, a free-form lang map and a nested ManageContext.
 */
package com.drarenor.athena.ide.entity;

import java.util.Map;

import lombok.Data;

@Data
public class AssetEntity {
    private String assetId;
    private String type;
    private String code;
    private String businessData;
    private String assetName;
    private String assetDesc;
    private Map<String, Object> lang;
    private ManageContext manageContext;
}

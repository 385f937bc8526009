/*
 * Asset type summary keyed by objId, with a name, a type and an icon.
 */
package com.drarenor.athena.dto.assetType;

import lombok.Data;

@Data
public class AssetTypeBaseDTO {

    private String objId;
    private String name;
    private String type;
    private String icon;
}

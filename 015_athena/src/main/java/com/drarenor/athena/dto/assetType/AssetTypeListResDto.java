/*
 * One row of an asset type list.
 */
package com.drarenor.athena.dto.assetType;

import lombok.Data;

/**
 * 资产类型列表项
 */
@Data
public class AssetTypeListResDto {
    private String objId;
    private String type;
    private String name;
    private String icon;
}

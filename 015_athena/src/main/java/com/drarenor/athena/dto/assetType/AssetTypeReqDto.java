/*
 * Carries one asset type in an import. It implements IdKeyDto so that imported rows can be matched
 * to stored ones.
 */
package com.drarenor.athena.dto.assetType;

import com.drarenor.athena.dto.assembly.IdKeyDto;
import com.drarenor.athena.mongodb.domain.DataCollectConfig;

import lombok.Data;

/**
 * 资产类型数据（导入），以 type 为唯一键
 */
@Data
public class AssetTypeReqDto implements IdKeyDto<String, String> {
    private String objId;
    private String key;
    private String type;
    private String name;
    private String icon;
    private DataCollectConfig dataCollectConfig;

    @Override
    public String getId() {
        return objId;
    }

    @Override
    public void setId(String id) {
        this.objId = id;
    }

    /**
     * Matching goes by type, not by objId or key, so two rows with the same type count as the same
     * asset type.
     */
    @Override
    public String obtainUniqueKey() {
        return type;
    }
}

/*
 * Holds an asset type as a Mongo document in the assetType collection. It keeps the exposed APIs,
 * the optional data collection config and the audit fields.
 */
package com.drarenor.athena.mongodb.domain.assetType;

import com.drarenor.athena.mongodb.domain.ApiInfo;
import com.drarenor.athena.mongodb.domain.DataCollectConfig;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 资产类型
 */
@Data
@Document(collection = "assetType")
public class AssetType {

    /**
     * The id is held in objId. AssetTypeReqDto maps its own id to this same field.
     */
    @Id
    private String objId;
    private String key;
    private String type;
    private String name;
    private String status;
    private String akId;
    private List<ApiInfo> apiList;
    /**
     * Null when the type has no collection configured. DataCollectConfig.fromAssetType then
     * returns null.
     */
    private DataCollectConfig dataCollectConfig;

    private String createBy;
    private Date createDate;
    private String editBy;
    /**
     * DataCollectConfig.fromAssetType converts this to LocalDateTime and uses it as the config
     * update time.
     */
    private Date editDate;
}

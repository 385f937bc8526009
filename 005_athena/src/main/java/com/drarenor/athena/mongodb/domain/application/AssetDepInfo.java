/*
 * Maps a document in the "assetDepInfo" collection that links a source id to a target asset by
 * type, code and asset id. The target's manage context is kept as raw JSON, and type defaults to
 * "dep".
 */
package com.drarenor.athena.mongodb.domain.application;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "assetDepInfo")
public class AssetDepInfo {

    @Id
    private String objId;
    private String sourceId;

    private String targetType;
    private String targetCode;
    private String targetAssetId;
    private String type = "dep";
    private JSONObject targetManageContext;

}

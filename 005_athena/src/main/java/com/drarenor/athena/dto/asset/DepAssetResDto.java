/*
 * Builds a response for one asset dependency by merging the dependency record's id and target
 * manage context with the definition's identity, names, flags and translations. create is the only
 * builder and reads both inputs once.
 */
package com.drarenor.athena.dto.asset;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;
import com.drarenor.athena.mongodb.domain.application.AssetDepInfo;

import java.util.Map;

import lombok.Data;

@Data
public class DepAssetResDto {

    private String depId;

    private String assetId;

    private String code;

    private String type;

    private String assetName;

    private String assetDesc;
    /**
     * 被拖曳的资产，是否可以被引用
     */
    private Boolean canReference = false;

    /**
     * 被拖曳的资产，是否可以被复制
     */
    private Boolean canCopy = false;

    private Map<String, MultiLanguageDTO> lang;

    /**
     * Kept as a raw JSON object taken straight from the dependency record.
     */
    private JSONObject targetManageContext;

    /**
     * Both arguments are dereferenced directly, so neither may be null; depId comes from the
     * dependency's objId, not the asset id.
     */
    public static DepAssetResDto create(AssetDepInfo depInfo, AssetDefinition assetDefinition){
        DepAssetResDto depAssetResDto = new DepAssetResDto();
        depAssetResDto.setDepId(depInfo.getObjId());
        depAssetResDto.setTargetManageContext(depInfo.getTargetManageContext());
        depAssetResDto.setAssetId(assetDefinition.getAssetId());
        depAssetResDto.setCode(assetDefinition.getCode());
        depAssetResDto.setType(assetDefinition.getType());
        depAssetResDto.setAssetName(assetDefinition.getAssetName());
        depAssetResDto.setAssetDesc(assetDefinition.getAssetDesc());
        // These setters replace the false defaults, so a null flag on the definition yields null
        // here.
        depAssetResDto.setCanReference(assetDefinition.getCanReference());
        depAssetResDto.setCanCopy(assetDefinition.getCanCopy());
        depAssetResDto.setLang(assetDefinition.getLang());
        return depAssetResDto;
    }
}

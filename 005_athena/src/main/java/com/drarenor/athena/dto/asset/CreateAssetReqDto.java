/*
 * Carries the input for creating an asset and maps it onto two stored objects, an AssetDefinition
 * and an Asset. Each converter builds a fresh object from the current field values, so call them
 * after all fields are set.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;
import com.drarenor.athena.mongodb.domain.application.AssetDepInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CreateAssetReqDto {
    private String assetId;

    private String type;
    private String code;
    private String businessData;
    private String assetName;
    private String assetDesc;
    private Map<String, MultiLanguageDTO> lang;

    /**
     * Starts as an empty object, so converters pass a non-null context unless a caller sets null.
     */
    private Asset.ManageContext manageContext = new Asset.ManageContext();

    private Asset.ShowField showFields = new Asset.ShowField();

    /**
     * Neither converter reads this list.
     */
    private List<AssetDepInfo> assetDepInfos = new ArrayList<>();

    /**
     * Copies assetId, assetDesc and manageContext, but not showFields.
     */
    public AssetDefinition convertAssetDefinition(){
        AssetDefinition assetDefinition = new AssetDefinition();
        assetDefinition.setType(type);
        assetDefinition.setCode(code);
        assetDefinition.setAssetDesc(assetDesc);
        // Both converters hard-code the same source value "SD".
        assetDefinition.setSource("SD");
        assetDefinition.setBusinessData(businessData);
        assetDefinition.setAssetName(assetName);
        assetDefinition.setAssetId(assetId);
        assetDefinition.setLang(lang);
        assetDefinition.setManageContext(manageContext);
        return assetDefinition;
    }

    /**
     * Unlike convertAssetDefinition, leaves assetId and assetDesc unset and adds showFields.
     */
    public Asset convertAsset(){
        Asset asset = new Asset();
        asset.setType(getType());
        asset.setCode(code);
        asset.setAssetName(assetName);
        asset.setBusinessData(businessData);
        asset.setManageContext(manageContext);
        asset.setShowFields(showFields);
        asset.setSource("SD");
        asset.setLang(lang);
        return asset;
    }
}

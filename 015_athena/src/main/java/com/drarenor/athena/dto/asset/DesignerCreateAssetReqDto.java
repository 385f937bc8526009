/*
 * Carries a designer's request to create an asset and maps it onto two domain objects, an
 * AssetDefinition and an Asset, both marked with source "SD". The two converters read the same
 * request fields independently, so they can be called in either order.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;

import java.util.Map;

import lombok.Data;

@Data
public class DesignerCreateAssetReqDto {
	private String assetId;
	private String type;
	private String code;
	private String businessData;
	private String assetName;
	private String assetDesc;
	private Map<String, MultiLanguageDTO> lang;
	/**
	 * Starts as an empty instance so convertAssetDefinition can read its application without a
	 * null check, unless a caller sets it to null.
	 */
	private Asset.ManageContext manageContext = new Asset.ManageContext();
	private Asset.ShowField showFields = new Asset.ShowField();

	public AssetDefinition convertAssetDefinition() {

		AssetDefinition assetDefinition = new AssetDefinition();
		assetDefinition.setType(this.type);
		assetDefinition.setCode(this.code);
		// Same fixed source value that convertAsset sets.
		assetDefinition.setSource("SD");
		assetDefinition.setBusinessData(this.businessData);
		assetDefinition.setAssetName(this.assetName);
		assetDefinition.setAssetId(this.assetId);
		assetDefinition.setLang(this.lang);

		// the definition only carries the application over from the manage context
		Asset.ManageContext definitionManageContext = new Asset.ManageContext();
		definitionManageContext.setApplication(this.manageContext.getApplication());
		assetDefinition.setManageContext(definitionManageContext);

		return assetDefinition;
	}

	/**
	 * Unlike the definition, the asset takes showFields and the whole manage context but gets no
	 * assetId.
	 */
	public Asset convertAsset() {
		Asset asset = new Asset();
		asset.setType(this.getType());
		asset.setCode(this.code);
		asset.setAssetName(this.assetName);
		asset.setBusinessData(this.businessData);
		asset.setManageContext(this.manageContext);
		asset.setShowFields(this.showFields);
		asset.setSource("SD");
		asset.setLang(this.lang);
		return asset;
	}

}

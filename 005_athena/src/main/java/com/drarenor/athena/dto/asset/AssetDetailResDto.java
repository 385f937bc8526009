/*
 * Builds the asset detail response either from a stored Asset or from an AssetDefinition, copying
 * same-named properties with BeanUtils in both cases. The definition path also backfills the
 * multilingual name and description entries, takes the application from the manage context, and
 * takes the tenant list from the permission.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.domain.pagedesign.TenantInfo;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;
import com.drarenor.athena.mongodb.domain.application.AssetPermission;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;
import org.springframework.util.StringUtils;

@EqualsAndHashCode(callSuper = true)
@Data
public class AssetDetailResDto extends AssetCenterInfoResDto {


    private String assetObjectId;

    @Schema(description = "可复制版本")
    private List<String> copyableItems = new ArrayList<>();

    @Schema(description = "指定开发的租户id|openRange=tenant时")
    private List<TenantInfo> tenantInfos = new ArrayList<>();


    private String businessData;

    /**
     * Starts as an empty object rather than null, like the lists above; copyProperties in create
     * may replace it with the source's value of the same property.
     */
    private Asset.ManageContext manageContext = new Asset.ManageContext();

    private Asset.ShowField showFields = new Asset.ShowField();


    /**
     * 根据资产生成对应的响应DTO
     */
    public static AssetDetailResDto create(Asset asset) {
        AssetDetailResDto assetDetailResDto = new AssetDetailResDto();
        // Only properties whose names and types match between Asset and this DTO are filled; no
        // lang or tenant backfilling happens on this path.
        BeanUtils.copyProperties(asset, assetDetailResDto);
        return assetDetailResDto;

    }

    /**
     * 根据资产定义设定生成对应的响应DTO(补齐其他信息)
     */
    public static AssetDetailResDto create(AssetDefinition assetDefinition) {
        AssetDetailResDto assetDetailResDto = new AssetDetailResDto();
        BeanUtils.copyProperties(assetDefinition, assetDetailResDto);

        //资产名称多语言填充
        Map<String, MultiLanguageDTO> lang = assetDetailResDto.getLang();
        // The definition may carry no lang map, so one is created and attached here so that the
        // put calls below land in the DTO's own map.
        if (lang == null) {
            lang = new HashMap<>();
            assetDetailResDto.setLang(lang);
        }

        MultiLanguageDTO<String> assetNameLang = lang.get("assetName");
        if (assetNameLang == null) {
            assetNameLang = new MultiLanguageDTO();
            lang.put("assetName",assetNameLang);
        }
        // The fallback runs only when zh_CN is empty, and then it overwrites all three locales.
        // For example, with zh_CN "", en_US "Foo" and assetName "Bar", all three become "Bar". An
        // entry with a Chinese value is kept even if its other locales are blank.
        if (!StringUtils.hasLength(assetNameLang.getZh_CN())) {
            assetNameLang.setZh_CN(assetDefinition.getAssetName());
            assetNameLang.setZh_TW(assetDefinition.getAssetName());
            assetNameLang.setEn_US(assetDefinition.getAssetName());
        }

        //资产描述多语言填充
        MultiLanguageDTO<String> assetDescLang = lang.get("assetDesc");
        if (assetDescLang == null) {
            assetDescLang = new MultiLanguageDTO();
            lang.put("assetDesc",assetDescLang);
        }
        // Same rule as for the name: an empty zh_CN makes the plain description fill zh_CN, zh_TW
        // and en_US alike.
        if (!StringUtils.hasLength(assetDescLang.getZh_CN())) {
            assetDescLang.setZh_CN(assetDefinition.getAssetDesc());
            assetDescLang.setZh_TW(assetDefinition.getAssetDesc());
            assetDescLang.setEn_US(assetDefinition.getAssetDesc());
        }
        // When the definition has no manage context or permission, application and tenantInfos
        // keep whatever copyProperties left in them.
        Asset.ManageContext manageContext = assetDefinition.getManageContext();
        if (manageContext != null) {
            assetDetailResDto.setApplication(manageContext.getApplication());
        }

        AssetPermission permission = assetDefinition.getPermission();
        if (permission != null) {
            assetDetailResDto.setTenantInfos(permission.getTenantInfos());
        }
        return assetDetailResDto;
    }
}

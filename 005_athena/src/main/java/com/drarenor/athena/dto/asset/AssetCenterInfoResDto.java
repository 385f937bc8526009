/*
 * Response model for one asset in the asset centre, built from an AssetDefinition by the static
 * create method. create copies same-named properties with Spring BeanUtils, then makes sure an
 * assetName translation entry exists, and takes the manage context and application from the
 * definition's manage context. Field initialisers give the defaults that stand when no property is
 * copied over them.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.beans.BeanUtils;
import org.springframework.util.StringUtils;

/**
 * 资产中心信息返回
 */
@Data
public class AssetCenterInfoResDto {
    @Schema(description = "资产id")
    private String assetId;

    @Schema(description = "业务code|比如任务code")
    private String code;

    @Schema(description = "资产来源|SD-独立资产，CB-组合资产，BC-业务中台|BC同样属于独立资产")
    private String source;

    @Schema(description = "归属应用")
    private String application;

    @Schema(description = "应用名称")
    private String applicationName;

    /**
     * Starts as an empty context, so it is non-null unless a copied property sets it to null.
     */
    private Asset.ManageContext manageContext = new Asset.ManageContext();

    @Schema(description = "资产名称")
    private String assetName;

    @Schema(description = "资产描述")
    private String assetDesc;

    @Schema(description = "标签")
    private List<String> tags = new ArrayList<>();

    @Schema(description = "操作人")
    private String createBy;

    @Schema(description = "修改人")
    private String editBy;

    @Schema(description = "创建时间")
    private Date createDate;

    @Schema(description = "编辑时间")
    private Date editDate;

    /**
     * These flags and counters start at false, 0 and true and keep those values only if
     * copyProperties brings no matching value.
     */
    @Schema(description = "能否引用")
    private Boolean canReference = false;

    @Schema(description = "能否复制")
    private Boolean canCopy = false;

    @Schema(description = "发布方，目前记录租户id")
    private String publisher;

    private String publisherName;

    @Schema(description = "已复制次数")
    private Integer copiedCount = 0;

    @Schema(description = "已引用次数")
    private Integer referencedCount = 0;

    @Schema(description = "当前引用次数")
    private Integer curReferenceCount = 0;

    @Schema(description = "0-未上架，1-已上架")
    private Integer status;

    @Schema(description = "是否存在成果")
    private Boolean hasResult = true;

    @Schema(description = "资产类型|DTD")
    private String type;

    @Schema(description = "开发范围|all-全部，tenant-租户，curTenant-当前租户")
    private String openRange;

    private Map<String, MultiLanguageDTO> lang = new HashMap<>();

    @Schema(description = "生效的资产版本")
    private String effectAdpVersion;

    private Integer effectAdpRemarkNumber;

    @Schema(description = "资产最新版本信息")
    private Asset latestVersionAsset;

    public static AssetCenterInfoResDto create(AssetDefinition assetDefinition){
        AssetCenterInfoResDto assetCenterInfoResDto = new AssetCenterInfoResDto();
        // Copying comes first so the fallback and context steps below can override copied values.
        BeanUtils.copyProperties(assetDefinition,assetCenterInfoResDto);
        Map<String,MultiLanguageDTO> lang = assetCenterInfoResDto.getLang();
        // Guards against the copy having replaced the default map with null.
        if(lang == null){
            lang = new HashMap<>();
            assetCenterInfoResDto.setLang(lang);
        }
        MultiLanguageDTO<String> assetNameLang = lang.get("assetName");
        if(assetNameLang == null){
            assetNameLang = new MultiLanguageDTO();
            lang.put("assetName", assetNameLang);
        }
        // All three locales are filled from assetName only when zh_CN is empty; for example, an
        // entry with only en_US set also gets en_US overwritten.
        if (!StringUtils.hasLength(assetNameLang.getZh_CN())){
            assetNameLang.setZh_CN(assetDefinition.getAssetName());
            assetNameLang.setZh_TW(assetDefinition.getAssetName());
            assetNameLang.setEn_US(assetDefinition.getAssetName());
        }
        // With no manage context on the definition, application and manageContext keep whatever
        // the copy gave them.
        if(assetDefinition.getManageContext() != null){
            assetCenterInfoResDto.setManageContext(assetDefinition.getManageContext());
            assetCenterInfoResDto.setApplication(assetDefinition.getManageContext().getApplication());
        }
        return assetCenterInfoResDto;
    }

    /**
     * create never fills this list, so it stays empty unless set afterwards or copied from a
     * matching property.
     */
    @Schema(description = "被关联的设计器信息")
    private List<DesignerBaseInfoDTO> relationDesignerInfos = new ArrayList<>();
}

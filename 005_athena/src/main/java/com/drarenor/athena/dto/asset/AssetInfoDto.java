/*
 * Carries an asset's code, metadata, content and version context between callers, and converts it
 * to and from the stored Asset and AssetDefinition. Separate checks report whether the fields
 * needed for a save or a delete are filled. assetAdpStatus derives run or design state from
 * version, branch and status. convertAsset stores that derived state, plus a composite data id, in
 * the Asset's manage context. create does the reverse: it copies flat properties and fills any
 * still-empty ones from the manage context and show fields.
 */
package com.drarenor.athena.dto.asset;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.businessData.BusinessDataDto;
import com.drarenor.athena.enums.VersionStatusEnum;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

@Data
public class AssetInfoDto {

    /**
     * Values the source field is documented to take.
     */
    public static final String SD_SOURCE = "SD";

    public static final String CB_SOURCE = "CB";

    /** 资产code */
    private String code;

    /** ddl内容 */
    private Map metadata;

    /** 模版目录树，资源等具体信息 */
    private Map<String, List<Map<String, Object>>> content;

    /** 四阶段应用 */
    private String application;

    /** 当前发布的版本号,默认0 */
    private String adpVersion = "0";

    /** 租户id */
    private String adpTenantId;

    /** 资产名称 */
    private String assetName;

    /** 资产类型：SD|CB */
    private String source;

    /** target分支，默认develop */
    private String sourceBranch = "develop";

    /** 当前资产大版本发布状态：设计状态或运行状态 */
    private String adpStatus;

    /** 业务需求 */
    private BusinessDataDto businessData;

    /** 版本备注数量 */
    private Integer adpRemarkNumber;

    /** 多语言列表对象(例如资产名称多语言) */
    private Map<String, MultiLanguageDTO> lang;


    /**
     * Returns true only when all seven fields are non-empty. adpVersion and sourceBranch have
     * defaults, so they pass unless they are set to null or "".
     */
    public Boolean judgeSaveRequiredFields () {
        return StringUtils.isNotEmpty(this.code) && StringUtils.isNotEmpty(this.application) &&
                StringUtils.isNotEmpty(this.adpVersion) && StringUtils.isNotEmpty(this.adpTenantId) &&
                StringUtils.isNotEmpty(this.source) && StringUtils.isNotEmpty(this.sourceBranch) &&
                StringUtils.isNotEmpty(this.adpStatus);
    }

    /**
     * A delete checks only code, application, branch and status; version and tenant are not
     * required.
     */
    public Boolean judgeDeleteRequiredFields () {
        return StringUtils.isNotEmpty(this.code) && StringUtils.isNotEmpty(this.application) &&
                StringUtils.isNotEmpty(this.sourceBranch) && StringUtils.isNotEmpty(this.adpStatus);
    }

    /**
     * Version "0" on develop is always run state, whatever adpStatus says. Other develop versions
     * are run state only when adpStatus equals the RUN_STATE code, and any other branch is design
     * state. For example, version "2" on develop with a design status gives DESIGN_STATE.
     */
    public VersionStatusEnum assetAdpStatus () {
        //版本0的develop分支视为运行状态
        if ("0".equals(adpVersion)
                && "develop".equals(this.sourceBranch)) {
            return VersionStatusEnum.RUN_STATE;
        }

        if ("develop".equals(this.sourceBranch)
                && VersionStatusEnum.RUN_STATE.getCode().equals(getAdpStatus())) {
            return VersionStatusEnum.RUN_STATE;
        }

        return VersionStatusEnum.DESIGN_STATE;
    }


    //转AssetDefinition
    public AssetDefinition convertAssetDefinition () {
        AssetDefinition assetDefinition = new AssetDefinition();
        // An empty assetName falls back to the code, so the definition always gets a name when
        // code is set.
        assetDefinition.setAssetName(StringUtils.isNotEmpty(this.assetName) ? this.assetName : this.code);
        assetDefinition.setCode(this.code);
        assetDefinition.setSource(this.source);
        assetDefinition.setLang(this.lang);
        assetDefinition.setAdpTenantId(this.adpTenantId);
        assetDefinition.getManageContext().setApplication(this.application);
        return assetDefinition;
    }

    //转Asset
    public Asset convertAsset () {
        Asset asset = new Asset();
        // businessData is excluded because the DTO holds a BusinessDataDto while Asset stores a
        // JSON string. It is serialized only when present.
        BeanUtils.copyProperties(this, asset, "businessData");
        if (null != this.businessData) {
            asset.setBusinessData(JSONObject.toJSONString(this.businessData));
        }
        Asset.ManageContext manageContext = asset.getManageContext();
        // The data id joins code, branch and version, e.g. "A01_develop_3". Null parts appear as
        // the text "null".
        manageContext.setDataId(this.code + "_" + this.sourceBranch + "_" + this.adpVersion);
        // The stored status is the derived one, not adpStatus as given, so version "0" on develop
        // is always stored as run state.
        manageContext.setAdpStatus(assetAdpStatus().getCode());
        manageContext.setApplication(this.application);
        manageContext.setBranch(this.sourceBranch);
        manageContext.setAdpVersion(this.adpVersion);

        Asset.ShowField showFields = asset.getShowFields();
        showFields.setAdpRemarkNumber(this.adpRemarkNumber);
        return asset;
    }

    public static AssetInfoDto create(Asset asset) {
        AssetInfoDto assetInfoDto = new AssetInfoDto();
        // A non-empty flat value copied from the Asset wins. The manage context is consulted only
        // for fields that are still empty after the copy.
        BeanUtils.copyProperties(asset,assetInfoDto);

        //数据上那些直接设置上去的，如果需要上下文信息，则从上下文信息填充
        Asset.ManageContext manageContext = asset.getManageContext();

        if (StringUtils.isEmpty(assetInfoDto.getApplication())) {
            assetInfoDto.setApplication(manageContext.getApplication());
        }

        if (StringUtils.isEmpty(assetInfoDto.getSourceBranch())) {
            assetInfoDto.setSourceBranch(manageContext.getBranch());
        }

        if (StringUtils.isEmpty(assetInfoDto.getAdpVersion())) {
            assetInfoDto.setAdpVersion(manageContext.getAdpVersion());
        }

        if (StringUtils.isEmpty(assetInfoDto.getAdpStatus())) {
            assetInfoDto.setAdpStatus(manageContext.getAdpStatus());
        }

        Asset.ShowField showFields = asset.getShowFields();
        // The remark count is taken from show fields only when the copy left it null and the Asset
        // has show fields.
        if (null == assetInfoDto.getAdpRemarkNumber() && null != showFields) {
            assetInfoDto.setAdpRemarkNumber(showFields.getAdpRemarkNumber());
        }
        return assetInfoDto;
    }

}

/*
 * Describes an asset used by one application at a given version and branch, with defaults "0" and
 * "develop". The factory fills it, convertAssetRelation turns it into an AssetRelation entity, and
 * UserHelper stamps creator and editor info onto that entity.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.mongodb.domain.application.AssetRelation;
import com.drarenor.athena.utils.user.UserHelper;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class AssetRelationInfoDto {

    private String assetId;

    private String application;

    private String adpVersion="0";

    private String userBranch="develop";


    /**
     * The asset id is not checked. With the defaults in place, this returns false only for an
     * empty application or a version or branch that a setter has made blank.
     */
    public Boolean judgeRequiredFields(){
        return  StringUtils.isNotEmpty(this.application)
                                && StringUtils.isNotEmpty(this.adpVersion)
                                && StringUtils.isNotEmpty(this.userBranch);
    }

    public AssetRelation convertAssetRelation(){
        AssetRelation assetRelation=new AssetRelation();
        assetRelation.setAssetId(this.assetId);
        assetRelation.getSource().setApplication(this.application);
        assetRelation.getSource().setAdpVersion(this.adpVersion);
        assetRelation.getSource().setUserBranch(this.userBranch);
        // Both create and edit info are filled, because the entity is always new here.
        UserHelper.fillCreateInfo(assetRelation);
        UserHelper.fillEditInfo(assetRelation);
        return assetRelation;
    }

    /**
     * Null or empty version and branch arguments keep the defaults. For example, create("a1",
     * "app", null, "") yields version "0" and branch "develop".
     */
    public static AssetRelationInfoDto create(String assetId,String application,
                                              String userAdpVersion,String userBranch){
        AssetRelationInfoDto assetRelationInfoDto=new AssetRelationInfoDto();
        assetRelationInfoDto.setAssetId(assetId);
        assetRelationInfoDto.setApplication(application);
        if(StringUtils.isNotEmpty(userAdpVersion)){
            assetRelationInfoDto.setAdpVersion(userAdpVersion);
        }
        if(StringUtils.isNotEmpty(userBranch)){
            assetRelationInfoDto.setUserBranch(userBranch);
        }
        return assetRelationInfoDto;
    }

}

/*
 * Turns a MobilePortalInfo entity into a MobilePortalInfoResp, either into a fresh object or by
 * overwriting one the caller supplies. Plain fields are copied one for one, while the nested
 * content list goes through a separate content mapper that both convert methods share through one
 * field. That content mapper is fetched from the Spring context once, when this instance is
 * constructed, and is then reused on every call.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoContentResp;
import com.drarenor.athena.semc.vo.mobile.MobilePortalInfoResp;

import io.github.linpeilie.mapstruct.SpringContextUtils4Msp;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MobilePortalInfoToMobilePortalInfoRespMapperImpl implements MobilePortalInfoToMobilePortalInfoRespMapper {

    /**
     * Used by both convert methods for the element-wise content list conversion; assigned only in
     * the constructor.
     */
    private MobilePortalInfoContentToMobilePortalInfoContentRespMapper mobilePortalInfoContentToMobilePortalInfoContentRespMapper;

    public MobilePortalInfoToMobilePortalInfoRespMapperImpl() {
        // Resolved by the bean name and class passed here rather than by injection, so the name
        // string has to match the name under which the content mapper is registered.
        this.mobilePortalInfoContentToMobilePortalInfoContentRespMapper = (MobilePortalInfoContentToMobilePortalInfoContentRespMapper) SpringContextUtils4Msp.getBean("mobilePortalInfoContentToMobilePortalInfoContentRespMapper", MobilePortalInfoContentToMobilePortalInfoContentRespMapper.class);
    }

    @Override
    public MobilePortalInfoResp convert(MobilePortalInfo mobilePortalInfo) {
        // A null entity yields null rather than an empty response.
        if (mobilePortalInfo == null) {
            return null;
        }

        MobilePortalInfoResp mobilePortalInfoResp = new MobilePortalInfoResp();

        mobilePortalInfoResp.setId(mobilePortalInfo.getId());
        mobilePortalInfoResp.setDefaultFlag(mobilePortalInfo.getDefaultFlag());
        mobilePortalInfoResp.setPortalType(mobilePortalInfo.getPortalType());
        mobilePortalInfoResp.setTitle(mobilePortalInfo.getTitle());
        mobilePortalInfoResp.setBgColor(mobilePortalInfo.getBgColor());
        mobilePortalInfoResp.setName(mobilePortalInfo.getName());
        mobilePortalInfoResp.setPortalDesc(mobilePortalInfo.getPortalDesc());
        mobilePortalInfoResp.setStatus(mobilePortalInfo.getStatus());
        mobilePortalInfoResp.setPortalContent(mobilePortalInfo.getPortalContent());
        mobilePortalInfoResp.setPortalImgId(mobilePortalInfo.getPortalImgId());
        mobilePortalInfoResp.setTenantId(mobilePortalInfo.getTenantId());
        mobilePortalInfoResp.setModifyUserId(mobilePortalInfo.getModifyUserId());
        mobilePortalInfoResp.setCreateTime(mobilePortalInfo.getCreateTime());
        mobilePortalInfoResp.setModifyTime(mobilePortalInfo.getModifyTime());
        mobilePortalInfoResp.setCreateUserId(mobilePortalInfo.getCreateUserId());
        mobilePortalInfoResp.setCreateUserName(mobilePortalInfo.getCreateUserName());
        mobilePortalInfoResp.setModifyUserName(mobilePortalInfo.getModifyUserName());
        // The list is not copied as is: each content entity becomes a MobilePortalInfoContentResp
        // through the shared content mapper, and its result is stored as returned, null included.
        mobilePortalInfoResp.setContentList(mobilePortalInfoContentToMobilePortalInfoContentRespMapper.convert(mobilePortalInfo.getContentList()));

        return mobilePortalInfoResp;
    }

    /**
     * Update variant that writes the source's mapped fields onto the caller's target and returns
     * that same target; a null source leaves the target untouched, and a non-null source needs a
     * non-null target because its setters are called directly.
     */
    @Override
    public MobilePortalInfoResp convert(MobilePortalInfo mobilePortalInfo, MobilePortalInfoResp mobilePortalInfoResp) {
        if (mobilePortalInfo == null) {
            return mobilePortalInfoResp;
        }

        mobilePortalInfoResp.setId(mobilePortalInfo.getId());
        mobilePortalInfoResp.setDefaultFlag(mobilePortalInfo.getDefaultFlag());
        mobilePortalInfoResp.setPortalType(mobilePortalInfo.getPortalType());
        mobilePortalInfoResp.setTitle(mobilePortalInfo.getTitle());
        mobilePortalInfoResp.setBgColor(mobilePortalInfo.getBgColor());
        mobilePortalInfoResp.setName(mobilePortalInfo.getName());
        mobilePortalInfoResp.setPortalDesc(mobilePortalInfo.getPortalDesc());
        mobilePortalInfoResp.setStatus(mobilePortalInfo.getStatus());
        mobilePortalInfoResp.setPortalContent(mobilePortalInfo.getPortalContent());
        mobilePortalInfoResp.setPortalImgId(mobilePortalInfo.getPortalImgId());
        mobilePortalInfoResp.setTenantId(mobilePortalInfo.getTenantId());
        mobilePortalInfoResp.setModifyUserId(mobilePortalInfo.getModifyUserId());
        mobilePortalInfoResp.setCreateTime(mobilePortalInfo.getCreateTime());
        mobilePortalInfoResp.setModifyTime(mobilePortalInfo.getModifyTime());
        mobilePortalInfoResp.setCreateUserId(mobilePortalInfo.getCreateUserId());
        mobilePortalInfoResp.setCreateUserName(mobilePortalInfo.getCreateUserName());
        mobilePortalInfoResp.setModifyUserName(mobilePortalInfo.getModifyUserName());
        // When the target already holds a list, that list is refilled in place, so the target
        // keeps its own list object; for example, a target list of 3 entries and a converted list
        // of 2 ends as the same list holding just those 2.
        if (mobilePortalInfoResp.getContentList() != null) {
            List<MobilePortalInfoContentResp> list = mobilePortalInfoContentToMobilePortalInfoContentRespMapper.convert(mobilePortalInfo.getContentList());
            if (list != null) {
                mobilePortalInfoResp.getContentList().clear();
                mobilePortalInfoResp.getContentList().addAll(list);
            } else {
                // A null conversion result drops the target's list instead of leaving stale
                // entries in it.
                mobilePortalInfoResp.setContentList(null);
            }
        } else {
            // With no existing target list, a null conversion result leaves it null and any other
            // result is stored directly.
            List<MobilePortalInfoContentResp> list = mobilePortalInfoContentToMobilePortalInfoContentRespMapper.convert(mobilePortalInfo.getContentList());
            if (list != null) {
                mobilePortalInfoResp.setContentList(list);
            }
        }

        return mobilePortalInfoResp;
    }
}

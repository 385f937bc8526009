/*
 * Copies a MobilePortalInfo entity into a MobilePortalPreview, either creating a new preview or
 * overwriting a given one. Unlike the response mapper, it calls no other mapper: the content list
 * has the same element type on both sides, so the list is copied shallowly and the content objects
 * are shared between entity and preview. The delTime, delFlag and delUserId fields are carried
 * over along with the audit fields and the portal attributes.
 */
package com.drarenor.athena.semc.entity.mobile;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean; it holds no fields, so one instance can serve concurrent calls.
 */
@Component
public class MobilePortalInfoToMobilePortalPreviewMapperImpl implements MobilePortalInfoToMobilePortalPreviewMapper {

    @Override
    public MobilePortalPreview convert(MobilePortalInfo mobilePortalInfo) {
        // A null entity gives null.
        if (mobilePortalInfo == null) {
            return null;
        }

        MobilePortalPreview mobilePortalPreview = new MobilePortalPreview();

        mobilePortalPreview.setCreateTime(mobilePortalInfo.getCreateTime());
        mobilePortalPreview.setModifyTime(mobilePortalInfo.getModifyTime());
        mobilePortalPreview.setCreateUserId(mobilePortalInfo.getCreateUserId());
        mobilePortalPreview.setModifyUserId(mobilePortalInfo.getModifyUserId());
        mobilePortalPreview.setDelTime(mobilePortalInfo.getDelTime());
        mobilePortalPreview.setDelFlag(mobilePortalInfo.getDelFlag());
        mobilePortalPreview.setDelUserId(mobilePortalInfo.getDelUserId());
        mobilePortalPreview.setId(mobilePortalInfo.getId());
        mobilePortalPreview.setDefaultFlag(mobilePortalInfo.getDefaultFlag());
        mobilePortalPreview.setName(mobilePortalInfo.getName());
        mobilePortalPreview.setPortalType(mobilePortalInfo.getPortalType());
        mobilePortalPreview.setTitle(mobilePortalInfo.getTitle());
        mobilePortalPreview.setBgColor(mobilePortalInfo.getBgColor());
        mobilePortalPreview.setPortalDesc(mobilePortalInfo.getPortalDesc());
        mobilePortalPreview.setStatus(mobilePortalInfo.getStatus());
        mobilePortalPreview.setPortalImgId(mobilePortalInfo.getPortalImgId());
        mobilePortalPreview.setTenantId(mobilePortalInfo.getTenantId());
        mobilePortalPreview.setCreateUserName(mobilePortalInfo.getCreateUserName());
        mobilePortalPreview.setModifyUserName(mobilePortalInfo.getModifyUserName());

        // A new ArrayList is built, so later additions to or removals from the entity's list do
        // not show in the preview, though the elements are the same objects; a null source list
        // leaves the new preview's list as its constructor set it.
        List<MobilePortalInfoContent> list = mobilePortalInfo.getContentList();
        if (list != null) {
            mobilePortalPreview.setContentList(new ArrayList<MobilePortalInfoContent>(list));
        }

        return mobilePortalPreview;
    }

    /**
     * Update variant that returns the same target it was given; a null source returns the target
     * unchanged, and a non-null source needs a non-null target because its setters are called
     * directly.
     */
    @Override
    public MobilePortalPreview convert(MobilePortalInfo mobilePortalInfo, MobilePortalPreview mobilePortalPreview) {
        if (mobilePortalInfo == null) {
            return mobilePortalPreview;
        }

        mobilePortalPreview.setCreateTime(mobilePortalInfo.getCreateTime());
        mobilePortalPreview.setModifyTime(mobilePortalInfo.getModifyTime());
        mobilePortalPreview.setCreateUserId(mobilePortalInfo.getCreateUserId());
        mobilePortalPreview.setModifyUserId(mobilePortalInfo.getModifyUserId());
        mobilePortalPreview.setDelTime(mobilePortalInfo.getDelTime());
        mobilePortalPreview.setDelFlag(mobilePortalInfo.getDelFlag());
        mobilePortalPreview.setDelUserId(mobilePortalInfo.getDelUserId());
        mobilePortalPreview.setId(mobilePortalInfo.getId());
        mobilePortalPreview.setDefaultFlag(mobilePortalInfo.getDefaultFlag());
        mobilePortalPreview.setName(mobilePortalInfo.getName());
        mobilePortalPreview.setPortalType(mobilePortalInfo.getPortalType());
        mobilePortalPreview.setTitle(mobilePortalInfo.getTitle());
        mobilePortalPreview.setBgColor(mobilePortalInfo.getBgColor());
        mobilePortalPreview.setPortalDesc(mobilePortalInfo.getPortalDesc());
        mobilePortalPreview.setStatus(mobilePortalInfo.getStatus());
        mobilePortalPreview.setPortalImgId(mobilePortalInfo.getPortalImgId());
        mobilePortalPreview.setTenantId(mobilePortalInfo.getTenantId());
        mobilePortalPreview.setCreateUserName(mobilePortalInfo.getCreateUserName());
        mobilePortalPreview.setModifyUserName(mobilePortalInfo.getModifyUserName());
        // An existing target list is cleared and refilled in place, so anyone holding that list
        // sees the new contents; for example, 4 old entries and 2 source entries leave the same
        // list holding those 2.
        if (mobilePortalPreview.getContentList() != null) {
            List<MobilePortalInfoContent> list = mobilePortalInfo.getContentList();
            if (list != null) {
                mobilePortalPreview.getContentList().clear();
                mobilePortalPreview.getContentList().addAll(list);
            } else {
                // A null source list sets the target's list to null rather than keeping the old
                // entries.
                mobilePortalPreview.setContentList(null);
            }
        } else {
            // With no target list, a copy is made only when the source has one; otherwise the
            // target's list stays null.
            List<MobilePortalInfoContent> list = mobilePortalInfo.getContentList();
            if (list != null) {
                mobilePortalPreview.setContentList(new ArrayList<MobilePortalInfoContent>(list));
            }
        }

        return mobilePortalPreview;
    }
}

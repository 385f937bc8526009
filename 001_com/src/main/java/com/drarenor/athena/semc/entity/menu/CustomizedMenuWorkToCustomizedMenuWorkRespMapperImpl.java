/*
 * Implements the entity-to-response conversion as a Spring bean by copying fields one at a time
 * through getters and setters. The one-argument convert builds a fresh response, while the
 * two-argument form writes into a response the caller supplies and returns that same object. Both
 * copy the same fifteen fields in the same order, and neither copies templateId or tenantId, so
 * those stay unset in a new response and unchanged in a supplied one.
 */
package com.drarenor.athena.semc.entity.menu;

import com.drarenor.athena.semc.vo.menu.CustomizedMenuWorkResp;

import org.springframework.stereotype.Component;

@Component
public class CustomizedMenuWorkToCustomizedMenuWorkRespMapperImpl implements CustomizedMenuWorkToCustomizedMenuWorkRespMapper {

    public CustomizedMenuWorkToCustomizedMenuWorkRespMapperImpl() {
    }

    public CustomizedMenuWorkResp convert(CustomizedMenuWork customizedMenuWork) {
        // A null entity yields null rather than an empty response.
        if (customizedMenuWork == null) {
            return null;
        } else {
            CustomizedMenuWorkResp customizedMenuWorkResp = new CustomizedMenuWorkResp();
            customizedMenuWorkResp.setId(customizedMenuWork.getId());
            customizedMenuWorkResp.setMenuIcon(customizedMenuWork.getMenuIcon());
            customizedMenuWorkResp.setMenuName(customizedMenuWork.getMenuName());
            customizedMenuWorkResp.setMenuNameTw(customizedMenuWork.getMenuNameTw());
            customizedMenuWorkResp.setOriginalName(customizedMenuWork.getOriginalName());
            customizedMenuWorkResp.setMenuType(customizedMenuWork.getMenuType());
            customizedMenuWorkResp.setMenuLabelId(customizedMenuWork.getMenuLabelId());
            customizedMenuWorkResp.setMenuLabelType(customizedMenuWork.getMenuLabelType());
            // preLabelDataType has no column, so this copies only what was set on the entity in
            // memory after loading; a freshly queried row gives null here.
            customizedMenuWorkResp.setPreLabelDataType(customizedMenuWork.getPreLabelDataType());
            customizedMenuWorkResp.setWorkConfig(customizedMenuWork.getWorkConfig());
            customizedMenuWorkResp.setLevel(customizedMenuWork.getLevel());
            customizedMenuWorkResp.setMenuOrder(customizedMenuWork.getMenuOrder());
            customizedMenuWorkResp.setParentId(customizedMenuWork.getParentId());
            customizedMenuWorkResp.setParentName(customizedMenuWork.getParentName());
            // The entity's capitalised AppCode field is read through its generated getAppCode
            // accessor.
            customizedMenuWorkResp.setAppCode(customizedMenuWork.getAppCode());
            return customizedMenuWorkResp;
        }
    }

    /**
     * When the entity is non-null the target must be non-null too, or the first setter call throws
     * a NullPointerException.
     */
    public CustomizedMenuWorkResp convert(CustomizedMenuWork customizedMenuWork, CustomizedMenuWorkResp customizedMenuWorkResp) {
        if (customizedMenuWork == null) {
            // A null entity leaves the target untouched and returns it as given, even if it is
            // itself null.
            return customizedMenuWorkResp;
        } else {
            // Each setter overwrites the target's value, nulls included: an entity with a null
            // menuIcon clears an icon already set on the target.
            customizedMenuWorkResp.setId(customizedMenuWork.getId());
            customizedMenuWorkResp.setMenuIcon(customizedMenuWork.getMenuIcon());
            customizedMenuWorkResp.setMenuName(customizedMenuWork.getMenuName());
            customizedMenuWorkResp.setMenuNameTw(customizedMenuWork.getMenuNameTw());
            customizedMenuWorkResp.setOriginalName(customizedMenuWork.getOriginalName());
            customizedMenuWorkResp.setMenuType(customizedMenuWork.getMenuType());
            customizedMenuWorkResp.setMenuLabelId(customizedMenuWork.getMenuLabelId());
            customizedMenuWorkResp.setMenuLabelType(customizedMenuWork.getMenuLabelType());
            customizedMenuWorkResp.setPreLabelDataType(customizedMenuWork.getPreLabelDataType());
            customizedMenuWorkResp.setWorkConfig(customizedMenuWork.getWorkConfig());
            customizedMenuWorkResp.setLevel(customizedMenuWork.getLevel());
            customizedMenuWorkResp.setMenuOrder(customizedMenuWork.getMenuOrder());
            customizedMenuWorkResp.setParentId(customizedMenuWork.getParentId());
            customizedMenuWorkResp.setParentName(customizedMenuWork.getParentName());
            customizedMenuWorkResp.setAppCode(customizedMenuWork.getAppCode());
            return customizedMenuWorkResp;
        }
    }
}

/*
 * Builds the payload for publishing an assistant as a skill. The static publish factory copies
 * fields from a FusionAssistantSub and fills the owner name, owner email, creator id and creator
 * name with the same user id. It prefers a localized name and description from the assistant's
 * lang JSON. Category, publish mode and publish type keep their field defaults, but the tag
 * default is always overwritten by the caller's tagId, even when that is null. Version, source
 * type and publish description are left null.
 */
package com.drarenor.athena.ania.helper.dto.skc;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;

import lombok.Data;

@Data
public class SkcSkillPublishDto {
    /**
     * 技能名称
     */
    private String name;
    /**
     * 技能描述
     */
    private String description;
    /**
     * 技能类别，Id
     */
    private String categoryId = "third-party";
    /**
     * 业务标签id
     */
    private String tagId = "agile-data";
    /**
     * 所有者id
     */
    private String ownerUserId;
    /**
     * 所有者名称
     */
    private String ownerUserName;
    /**
     * 所有者邮箱
     */
    private String ownerEmail;
    /**
     * 发布方式
     */
    private String publishMode = "web";
    /**
     * 发布说明
     */
    private String publishDescription;
    /**
     * 发布类型{public:公开，private:私有}
     */
    private String publishType = "public";
    /**
     * web url
     */
    private String webUrl;
    /**
     * appId
     */
    private String appId;
    /**
     * iconUrl
     */
    private String iconUrl;
    /**
     * 创建人Id
     */
    private String createId;

    /**
     * 创建人名称
     */
    private String createName;

    /**
     * 助手版本
     */
    private String assistantVersion;

    /**
     * 技能来源
     */
    private String sourceType;

    /**
     * 根据助手信息生成发布信息，名称和描述优先取指定语言的多语言值
     */
    public static SkcSkillPublishDto publish(FusionAssistantSub assistant, String ownerUserId, String language, String appIcon, String tagId, String webUrl) {
        JSONObject lang = assistant.getLang();
        SkcSkillPublishDto dto = new SkcSkillPublishDto();
        dto.setName(assistant.getAssistantName());
        dto.setOwnerUserId(ownerUserId);
        dto.setOwnerUserName(ownerUserId);
        dto.setOwnerEmail(ownerUserId);
        dto.setCreateId(ownerUserId);
        dto.setCreateName(ownerUserId);
        dto.setWebUrl(webUrl);
        dto.setTagId(tagId);
        dto.setAppId(assistant.getAssistantId());
        // Falls back to appIcon when the assistant's icon is null or empty, so icon "" with
        // appIcon "a.png" gives "a.png".
        dto.setIconUrl(StrUtil.isNotEmpty(assistant.getIconUrl()) ? assistant.getIconUrl() : appIcon);
        dto.setDescription(assistant.getDescription());

        // Without a non-empty lang object, the plain assistant name and description are used.
        if (null != lang && !lang.isEmpty()) {
            JSONObject name = lang.getJSONObject("name");
            if (null != name && !name.isEmpty()) {
                // If the requested language key is absent the assistant name is kept.
                dto.setName(StrUtil.nullToDefault(name.getString(language), assistant.getAssistantName()));
            }
            JSONObject description = lang.getJSONObject("description");
            if (null != description && !description.isEmpty()) {
                // Unlike the name, a missing language key here sets the description to null, which
                // the check below then replaces.
                dto.setDescription(description.getString(language));
            }
        }
        // Guarantees a non-empty description. If the assistant has none, or the localized map
        // lacks the language, the already resolved name is copied; for example, name "Sales" with
        // no description publishes "Sales" as both.
        if (StrUtil.isEmpty(dto.getDescription())) {
            dto.setDescription(dto.getName());
        }
        return dto;
    }
}

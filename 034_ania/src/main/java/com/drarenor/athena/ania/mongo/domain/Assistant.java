/*
 * Maps a MongoDB "assistant" document onto a Lombok-generated bean with builder and constructors,
 * and resolves the assistant's display name for a requested language, falling back to the plain
 * name field.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections.MapUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 助理资料
 */
@Data
@Document("assistant")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Assistant {
    @Id
    private String id;
    private String assistantCode;
    private String category;
    private String name;
    private String assistantAvatar;
    private String avatarType;
    private String description;
    private String accid;
    private String assistantScore;
    private Integer assistantType;
    private Integer assistantSubType;
    private String skillId;
    private List<String> searchKeywords;
    private String version;
    private Integer status;
    private String tenantId;//租戶
    private String skillType;
    /**
     * Keyed first by field, then by language code; getAssistantName reads only the "name" entry,
     * and values may be any object.
     */
    private Map<String, Map<String, Object>> lang;
    private Boolean sourceCustom;
    private String assistantAsaCode;
    private List<String> clientType;
    private Integer sort;
    private String assistantAvatarB;
    private String avatarTypeB;
    private String knowledgeType;

    private AiProject aiProject;
    private JSONObject methodConfig;
    private Urge urge;
    private List<String> associatedGoods;

    private List<String> inputModel;

    /**
     * Only languages accepted by LocalsEnum.isTw get a lookup; every other language returns name
     * directly.
     */
    public String getAssistantName(String language){
        if(LocalsEnum.isTw(language)){
            // A null lang gives a null map, which MapUtils.getString treats as missing, so the
            // result is name; the same happens when the language key is absent or its value is
            // null.
            Map<String, Object> nameLanguage = lang == null ? null : lang.get("name");
            return MapUtils.getString(nameLanguage, language, name);
        }
        return name;
    }
}

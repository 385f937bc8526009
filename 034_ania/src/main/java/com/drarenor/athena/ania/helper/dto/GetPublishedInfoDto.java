/*
 * Holds one published assistant entry (assistant ID, version, base URL) and offers two static
 * converters. One turns a FusionAssistantPublishDto's event objects into these entries grouped by
 * assistant ID; the other indexes a JSON array of assistants by assistantId.
 */
package com.drarenor.athena.ania.helper.dto;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 发布信息
 */
@Data
public class GetPublishedInfoDto {
    // 数字助理ID
    private String assistantId;

    // 版本号
    private String version;

    // URL
    private String baseURL;

    /**
     * 转换发布请求信息
     *
     * @param dto
     * @return
     */
    public static Map<String, List<GetPublishedInfoDto>> getPublishedInfoDtoList(FusionAssistantPublishDto dto) {
        // Each event yields one entry with only these three string fields copied, and missing keys
        // leave them null. An event without assistantId gives a null key, which groupingBy rejects
        // with a NullPointerException. Entries sharing an ID land in one list in event order.
        List<GetPublishedInfoDto> collect = dto.getEvent().stream().map(event -> {
            GetPublishedInfoDto dto1 = new GetPublishedInfoDto();
            dto1.setAssistantId(event.getString("assistantId"));
            dto1.setVersion(event.getString("version"));
            dto1.setBaseURL(event.getString("baseURL"));
            return dto1;
        }).collect(Collectors.toList());
        // 按照assistantId分组
        return collect.stream().collect(Collectors.groupingBy(GetPublishedInfoDto::getAssistantId));
    }

    /**
     * 将数字助手列表转换为hashmap
     *
     * @param jsonArray
     * @return
     */
    public static Map getAssistantMap(JSONArray jsonArray) {
        // Later entries with the same assistantId replace earlier ones, so two objects with ID "a"
        // leave only the second; an empty array gives an empty map.
        Map<String, JSONObject> assistantMap = new HashMap<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject assistant = jsonArray.getJSONObject(i);
            String assistantId = assistant.getString("assistantId");
            assistantMap.put(assistantId, assistant);
        }
        return assistantMap;
    }
}

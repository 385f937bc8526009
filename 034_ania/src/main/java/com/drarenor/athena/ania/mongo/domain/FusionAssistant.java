/*
 * Mongo document for an assistant: its id, base URL, set of published versions, client types,
 * availability and access channel. The static publish step takes the stored assistants and a
 * publish DTO whose events carry assistantId, version and baseURL. It also takes a JSON array of
 * assistant details, keyed through GetPublishedInfoDto.getAssistantMap, from which client types
 * are read.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.helper.dto.GetPublishedInfoDto;
import com.drarenor.athena.ania.util.FastJsonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Document("fusion_assistant")
public class FusionAssistant {
    @Id
    private String id;
    private String assistantId;
    private String assistantType;

    private String baseURL;

    private Set<String> versions;

    private List<String> clientType;

    private Date createTime;


    private Boolean isAvailable;

    private String accessChannel;

    /**
     * Merges the published events into the existing assistants: known ones are updated in place,
     * unknown ones are created, and the new ones are returned ahead of the existing ones.
     */
    public static List<FusionAssistant> publish(List<FusionAssistant> fusionAssistants, FusionAssistantPublishDto dto, JSONArray assistantsArray) {
        // Collectors.toMap throws IllegalStateException if two stored assistants share an
        // assistantId. The map holds the same objects as the input list, so updates below change
        // those list entries.
        Map<String, FusionAssistant> assistantIdMap = fusionAssistants.stream().collect(Collectors.toMap(FusionAssistant::getAssistantId, Function.identity()));
        Map<String, JSONObject> assistantMap = GetPublishedInfoDto.getAssistantMap(assistantsArray);
        Map<String, JSONObject> insertAssistantMap = new HashMap<>();
        Map<String, Set<String>> assistantVersions = new HashMap<>();

        // Several events may share an assistantId. For a stored assistant each later event
        // overwrites baseURL and adds its version, so events A/v1/x then A/v2/y leave baseURL y
        // and add v1 and v2.
        for (JSONObject obj : dto.getEvent()) {
            String assistantId = obj.getString("assistantId");
            String version = obj.getString("version");
            FusionAssistant fusionAssistant = assistantIdMap.get(assistantId);
            if (Objects.isNull(fusionAssistant)) {
                // putIfAbsent keeps the first event's object for a new assistant, so its baseURL
                // comes from that first event, while every event's version is gathered in
                // assistantVersions.
                insertAssistantMap.putIfAbsent(assistantId, obj);
                assistantVersions.computeIfAbsent(assistantId, k -> new HashSet<>()).add(version);
            } else {
                JSONObject assistant = assistantMap.get(assistantId);
                fusionAssistant.setClientType(FastJsonUtils.toList(assistant.getJSONArray("clientType"), String.class));
                // Adds into the stored set in place, so versions must already be a non-null
                // mutable set.
                fusionAssistant.getVersions().add(version);
                fusionAssistant.setIsAvailable(true);
                fusionAssistant.setBaseURL(obj.getString("baseURL"));
            }
        }

        // New entries get no id, createTime, assistantType or accessChannel here, and their order
        // follows HashMap iteration, not event order.
        List<FusionAssistant> fusionAssistantList = insertAssistantMap.values().stream().map(jsonObject -> {
            FusionAssistant fusionAssistant = new FusionAssistant();
            String assistantId = jsonObject.getString("assistantId");
            JSONObject assistant = assistantMap.get(assistantId);
            fusionAssistant.setAssistantId(assistantId);
            fusionAssistant.setBaseURL(jsonObject.getString("baseURL"));
            fusionAssistant.setClientType(FastJsonUtils.toList(assistant.getJSONArray("clientType"), String.class));
            fusionAssistant.setVersions(assistantVersions.get(assistantId));
            fusionAssistant.setIsAvailable(true);
            return fusionAssistant;
        }).collect(Collectors.toList());

        fusionAssistantList.addAll(fusionAssistants);
        return fusionAssistantList;
    }
}

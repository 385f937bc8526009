/*
 * Mongo document for one published fusion assistant, built straight from the agent service's array
 * of published details. publicAssistantDetailCheck is meant to run against the same array first
 * and fails the whole publish if any assistant named in the event is missing; publish then maps
 * each array element to a new sub.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.helper.dto.GetPublishedInfoDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * One published version of a fusion assistant as its agent service describes it: name, icon,
 * languages, dialogue mode, inspiration phrases, input and onboarding settings, plugins.
 */
@Data
@Document("fusion_assistant_sub")
public class FusionAssistantSub {

    @Id
    private String id;

    private String assistantId;

    private String version;

    private String assistantName;

    private String description;

    private String iconUrl;

    private JSONObject lang;

    private JSONObject dialogueMode;

    private JSONObject inspirationPhrases;

    private JSONObject inputConfig;

    private JSONObject onboardingInfo;

    private List<Map> pluginCustoms;

    private Date createTime;

    /**
     * Every assistant of the publish event must be among the published details.
     */
    public static void publicAssistantDetailCheck(JSONArray assistantsArray, FusionAssistantPublishDto dto) {
        // Each event's assistantId string is looked up among the keys of the map built from the
        // published details.
        Map<String, JSONObject> assistantMap = GetPublishedInfoDto.getAssistantMap(assistantsArray);
        for (JSONObject event : dto.getEvent()) {
            if (!assistantMap.containsKey(event.getString("assistantId"))) {
                // Throws on the first missing assistant, so the events after it are not checked.
                throw new ServiceException("Assistant Is Not Exist: " + event.getString("assistantId"));
            }
        }
    }

    public static List<FusionAssistantSub> publish(JSONArray assistantsArray) {
        List<FusionAssistantSub> subs = new ArrayList<>();
        Date now = new Date();
        for (int i = 0; i < assistantsArray.size(); i++) {
            FusionAssistantSub sub = assistantsArray.getJSONObject(i).toJavaObject(FusionAssistantSub.class);
            // Fields are mapped by name from the JSON element; its id is cleared afterwards so
            // Mongo assigns a new one instead of reusing the source id.
            sub.setId(null);
            // One Date for the whole call, so every sub of this publish shares the same
            // createTime.
            sub.setCreateTime(now);
            subs.add(sub);
        }
        return subs;
    }
}

/*
 * Mongo document for one plugin attached to an assistant, stored in fusion_assistant_plugin. The
 * static map builds these records from FusionAssistantSub objects: each sub's assistantId and
 * version are copied onto one new record per pluginCustoms entry, and id is left unset.
 */
package com.drarenor.athena.ania.mongo.domain;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@Document("fusion_assistant_plugin")
public class FusionAssistantPlugin {

    @Id
    private String id;
    private String assistantId;
    private String name;
    private String version;
    private Map pluginCustom;

    /**
     * A null or empty input, or a sub whose pluginCustoms is null or empty, adds nothing; for
     * example, subs with 2 and 0 plugin maps give 2 records, both carrying the first sub's
     * assistantId and version.
     */
    public static List<FusionAssistantPlugin> map(List<FusionAssistantSub> fusionAssistantSubs){
        if(CollUtil.isEmpty(fusionAssistantSubs)){
            return new ArrayList<>();
        }
        List<FusionAssistantPlugin> fusionAssistantPlugins = new ArrayList<>();
        for(int i=0; i<fusionAssistantSubs.size(); i++){
            FusionAssistantSub fusionAssistantSub = fusionAssistantSubs.get(i);
            List<Map>pluginCustoms = fusionAssistantSub.getPluginCustoms();
            if(CollUtil.isNotEmpty(pluginCustoms)){
                for(int j=0; j< pluginCustoms.size(); j++){
                    Map pluginCustom = pluginCustoms.get(j);
                    FusionAssistantPlugin fusionAssistantPlugin = new FusionAssistantPlugin();
                    fusionAssistantPlugin.setAssistantId(fusionAssistantSub.getAssistantId());
                    fusionAssistantPlugin.setVersion(fusionAssistantSub.getVersion());
                    // A missing "name" key leaves name null, and a non-String value makes this
                    // cast throw ClassCastException.
                    fusionAssistantPlugin.setName((String) pluginCustom.get("name"));
                    fusionAssistantPlugin.setPluginCustom(pluginCustom);
                    fusionAssistantPlugins.add(fusionAssistantPlugin);
                }
            }
        }
        return fusionAssistantPlugins;
    }
}

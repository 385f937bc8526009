/*
 * Copies a grid's page settings into a new JSON object without the "project-settings" entry, which
 * GroupSettingService works on.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class GridSettingService {

    public JSONObject resolveTableSetting(JSONObject settings){
        JSONObject tableSettings = new JSONObject();
        // Null or empty settings give an empty object rather than null.
        if(null == settings || CollectionUtils.isEmpty(settings.keySet())){
            return tableSettings;
        }
        for(Object settingKey : settings.keySet()){
            String settingKeyStr = String.valueOf(settingKey);
            if(StringUtils.equals(settingKeyStr,"project-settings")){
                continue;
            }
            tableSettings.put(settingKey,settings.get(settingKey));
        }
        return tableSettings;
    }
}

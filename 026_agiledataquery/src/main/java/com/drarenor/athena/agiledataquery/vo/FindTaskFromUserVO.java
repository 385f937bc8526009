/*
 * Holds the task-definition details returned to a user, and adds an overload of setTaskDefName
 * that picks the display name from a DataMapTaskVO's localized name map for a given locale.
 */
package com.drarenor.athena.agiledataquery.vo;

import com.drarenor.athena.agiledataquery.domain.task.DataMapTaskVO;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 使用者取得任務資訊回傳
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FindTaskFromUserVO implements Serializable {

    private String taskDefName;
    private String taskDefCode;
    private String category;
    private String application;

    public void setTaskDefName(DataMapTaskVO dataMapTaskVO, String locale){
        // Falls back to the task's plain name when the lang map is empty or its "name" entry is
        // missing or empty.
        if (MapUtils.isEmpty(dataMapTaskVO.getLang()) || MapUtils.isEmpty((Map) dataMapTaskVO.getLang().get("name"))) {
            this.taskDefName = dataMapTaskVO.getName();
            return;
        }
        Map<String, String> localeName = (Map) dataMapTaskVO.getLang().get("name");
        //當locale為空的時候給一個預設值"zh_CN"
        if(StringUtils.isEmpty(locale)){
            locale = "zh_CN";
        }
        // A locale with no entry in the name map leaves taskDefName null, with no fallback to the
        // plain name.
        this.taskDefName = localeName.get(locale);
    }
}

package com.drarenor.athena.knowledgegraph.vo;

import com.drarenor.athena.knowledgegraph.domain.task.DataMapTaskVO;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Both constructors come from Lombok; the two-argument setter sits beside the generated
 * one-argument setter.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FindTaskFromUserVO implements Serializable {

    private String taskDefName;
    private String taskDefCode;
    private String category;
    private String application;

    /**
     * Uses the localized name when present, falling back to zh_CN, otherwise the plain task name.
     */
    public void setTaskDefName(DataMapTaskVO vo, String locales) {
        // Both the lang map and its "name" entry must be non-empty; otherwise the plain task name
        // is used.
        if (!MapUtils.isEmpty(vo.getLang()) && !MapUtils.isEmpty((Map) vo.getLang().get("name"))) {
            Map<String, String> name = (Map) vo.getLang().get("name");
            // Null or empty locales defaults to zh_CN before lookup.
            if(StringUtils.isEmpty(locales)){
                locales = "zh_CN";
            }
            // A missing locale key falls back to zh_CN, then to the plain name.
            String localized = name.get(locales);
            if (localized == null) {
                localized = name.get("zh_CN");
            }
            this.taskDefName = localized != null ? localized : vo.getName();
        }else{
            this.taskDefName = vo.getName();
        }
    }
}

/*
 * Lombok generates accessors for one activity filter: its name, whether it shows by default, where
 * it applies, and its conditions as a list or a script.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;

import java.util.List;

@Data
public class ActivityFilterDTO {
    private Object name;
    private Boolean defaultFilter; // 預設顯示
    private Boolean apiFilter; // 下拉選單為動態選單
    private String applyTo; // 套用區域 | [main,dropdown]
    private List<ActivityFilterConditionDTO> apiCondition;
    private ActivityFilterScriptDTO scriptCondition;
    private Object description;
}

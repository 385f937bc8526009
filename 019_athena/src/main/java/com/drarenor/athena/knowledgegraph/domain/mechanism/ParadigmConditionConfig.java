/*
 * Describes one paradigm's setup: its code, per-field open-window settings, the fields it uses, a
 * map of object field conditions and a version string. Equality ignores the inherited
 * LanguageEntity fields.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import com.drarenor.athena.kg.domain.FieldOpenWindowSetting;
import com.drarenor.athena.knowledgegraph.domain.common.LanguageEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Map;

/**
 * 範式及對象資料結構
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ParadigmConditionConfig extends LanguageEntity {

    /**
     * 範式代號
     * e.g. DM, CS
     */
    private String paradigmCode;

    /**
     * This is a List of FieldOpenWindowSetting entries, not a Map.
     */
    private List<FieldOpenWindowSetting> fieldOpenWindowMap;

    /**
     * 該範式使用的欄位
     * 元素可能是 JsonObject，也可能是 Map<String, Object>
     * e.g. session_id / tenant_id/
     */
    private List<Object> fields;

    /**
     * 對象欄位條件一覽
     */
    private Map<String, Object> fieldMapsTo;

    private String version;

}

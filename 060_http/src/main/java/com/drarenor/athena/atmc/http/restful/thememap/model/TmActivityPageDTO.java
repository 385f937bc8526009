/*
 * Holds an activity page's display texts, operations, summary fields and data states, and picks
 * one data state by type. The lookup returns the first data state unchanged when its type is
 * blank. Otherwise it takes the first state whose type is among the given codes, or a new empty
 * state. If that state has field mappings, they are turned into summary fields marked as
 * summaries.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
@Data
public class TmActivityPageDTO {
    private String title;
    private String subTitle;
    private String description;
    private String subDescription;
    private TmReasonDTO reason;
    private List<TmOperationDTO> operations;
    private String sourceType;
    private List<TmSummaryFieldDTO> summaryFields;
    private List<TmDataState> dataStates;
    private Boolean cardCache;
    /**
     * Defaults to false, while the other Boolean flags start as null.
     */
    private Boolean reassign = false;
    private Boolean showTaskNameInTab;
    private String overduePropertyName;
    private Boolean scheduleRefreshCardMessage;
    private String scheduleRefreshCardType;
    private TmScheduleConfig scheduleConfig;
    private Boolean enableQueryApi;
    private SubProject subProject;

    @Data
    public static class SubProject {
        private TmActionDTO queryAction;
        private String sourceIdField;
        private String subProjectCode;
    }

    /**
     * Kept out of JSON output; needs dataStates to be non-null and non-empty, since get(0) throws
     * otherwise.
     */
    @JsonIgnore
    public TmDataState getDataStateByDataStateType(List<String> dataStateTypes){
        TmDataState tmDataState = getDataStates().get(0);
        if(StringUtils.isBlank(tmDataState.getType())){
            return tmDataState;
        }
        // Matches follow list order, not argument order: with types [a, b] and states typed b then
        // a, the b state wins; with no match a fresh state is returned, not added.
        tmDataState = this.getDataStates().stream().filter(x -> dataStateTypes.contains(x.getType())).findFirst().orElse(new TmDataState());
        if(CollectionUtils.isNotEmpty(tmDataState.getFieldMappings())){
            // Writes to the listed state object itself, replacing its summary fields on every
            // call.
            tmDataState.setSummaryFields(Lists.newArrayList());
            tmDataState.getSummaryFields().addAll(convertSummaryFields(tmDataState.getFieldMappings()));
        }
        return tmDataState;
    }

    private List<TmSummaryFieldDTO> convertSummaryFields(List<Map<String, Object>> fieldMappings) {
        // Each mapping map becomes one TmSummaryFieldDTO by a JSON round trip, so its keys must
        // match that class's properties.
        List<TmSummaryFieldDTO> tmSummaryFieldDTOS = JsonUtils.jsonToListObject(JsonUtils.objectToString(fieldMappings), TmSummaryFieldDTO.class);
        tmSummaryFieldDTOS.forEach(x -> x.setSummary(true));
        return tmSummaryFieldDTOS;
    }

}

/*
 * One grouping option: its group fields, an ordering list and summary types, each nested entry
 * being a plain string record, plus platform, schema, title, type, value and a default flag.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;
import java.util.List;

@Data
public class GroupSettingOptionDTO {
    private Boolean defaultOption;
    private GroupFieldDTO groupFields;
    /**
     * A single Order entry, using the same shape that orderList holds several of.
     */
    private GroupSettingOptionDTO.Order notifyGroup;
    private List<GroupSettingOptionDTO.Order> orderList;
    private String platform;
    private String schema;
    private List<GroupSettingOptionDTO.SummaryType> summaryTypes;
    private String title;
    private String type;
    private String value;

    @Data
    public static class SummaryType {
        private String type;
        private String description;
        private String schema;
        private String value;
    }

    @Data
    public static class Order {
        private String schema;
        private String title;
        private String value;
        private String type;
    }
}

/*
 * Describes one activity definition from the theme map service, with its pages, approvals,
 * messages and flags, plus null-safe checks over the nested collections. Each has- method treats a
 * null holder and an empty collection alike and returns false, so callers can test for presence
 * without their own null checks.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmAssignConfigDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * TmActivityResponseDTO
 */
@Data
public class TmActivityResponseDTO {
    private TmActivityPageDTO pages;
    private Boolean merge;
    private TmAttachmentConfigInfo attachment;
    private List<Approves> approves;
    private TmUserDTO assistant;
    private TmAssignConfigDTO assignConfig;
    private String activityId;
    private String startApproveActivityName;
    private List<Map<String, Object>> checkItems;
    private List<Map<String, Object>> countItems;
    /**
     * cardCache and milestone are primitive booleans, so they default to false and Lombok names
     * their getters isCardCache and isMilestone.
     */
    private boolean cardCache;
    private String pattern;
    private String category;
    private boolean milestone;
    private List<Map> overdueRules;
    private String activityName;
    private String name;
    private Integer sequence;
    private TmActivityExpectedDurationDTO expectedDuration;
    private String executeType;
    private Boolean showFlow;
    private Boolean imGroup;
    private Map<String, Object> lang;
    private List<Message> messages;

    public boolean hasOperations() {
        return pages != null && pages.getOperations() != null && !pages.getOperations().isEmpty();
    }

    public boolean hasCheckItems() {
        return checkItems != null && !checkItems.isEmpty();
    }

    public boolean hasCountItems() {
        return countItems != null && !countItems.isEmpty();
    }

    public boolean hasSummaryFields() {
        return pages != null && pages.getSummaryFields() != null && !pages.getSummaryFields().isEmpty();
    }

    /**
     * True when the page-level summary fields are non-empty, or when any data state of the page
     * has non-empty summary fields. A page whose data states all have null or empty summary lists
     * gives false.
     */
    public boolean existSummaryFields() {
        return hasSummaryFields() || (pages != null && pages.getDataStates() != null
                && pages.getDataStates().stream().anyMatch(x -> x.getSummaryFields() != null && !x.getSummaryFields().isEmpty()));
    }

    /**
     * Maps a null imGroup to false, so only an explicit true enables it.
     */
    public boolean createImGroup() {
        return Boolean.TRUE.equals(imGroup);
    }

    /**
     * One message definition; messageType is a list, so a single message can name several types.
     */
    @Data
    public static class Message {
        private List<ToUsers> toUsers;
        private String extractScript;
        private List<String> messageType;
        private String content;
        private String title;
    }

    @Data
    public static class Approves {
        private String key;
        private String title;
    }

    @Data
    public static class ToUsers {
        private String source;
        private String identity;
        private String identityType;
    }
}

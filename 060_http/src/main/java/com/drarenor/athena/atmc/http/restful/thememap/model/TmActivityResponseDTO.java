package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmAssignConfigDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * TmActivityResponseDTO
 */
@Data
public class TmActivityResponseDTO {
    private String pages;
    private boolean merge;
    private TmAttachmentConfigInfo attachment;
    private String approves;
    private TmUserDTO assistant;
    private TmAssignConfigDTO assignConfig;
    private String activityId;
    private String startApproveActivityName;
    private String checkItems;
    private String cardCache;
    private String pattern;
    private String category;
    private String milestone;
    private Collection overdueRules;
    private String activityName;
    private String name;
    private Integer sequence;
    private TmActivityExpectedDurationDTO expectedDuration;
    private String executeType;
    private boolean showFlow;
    private String lang;
    private String messages;

    @Data
    public static class Message {
        private String toUsers;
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

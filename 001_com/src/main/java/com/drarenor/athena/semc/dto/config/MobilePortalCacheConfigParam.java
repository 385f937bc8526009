/*
 * Cache settings for a list of tenants: expiry and async fetch timings, each paired with a
 * duration value, plus per-portal entries with their own async fetch settings.
 */
package com.drarenor.athena.semc.dto.config;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class MobilePortalCacheConfigParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> tenantList;

    private Integer expiredTime;

    private Integer expiredTimeDuration;

    private Integer asyncFetchDataTime;

    private Integer asyncFetchDataTimeDuration;

    /**
     * Each entry holds a portalId with its own asyncFetchDataTime and asyncFetchDataTimeDuration;
     * all these Integer fields stay null when not set.
     */
    private List<ExpandTimePortal> expandTimePortal;

    @Data
    public static class ExpandTimePortal implements Serializable{

        private static final long serialVersionUID = 1L;

        private String portalId;
        private Integer asyncFetchDataTime;
        private Integer asyncFetchDataTimeDuration;
    }
}

package com.drarenor.athena.atmc.common.bk.domain;

import lombok.Data;

import java.util.List;

/**
 * TEProjectBKLackData
 */
@Data
public class TEProjectBKLackData {
    private String password;
    private String tokens;
    private String projects;
    private String bkFields;

    @Data
    public static class TEProjectBKData {
        private String tenantId;
        private String id;
    }
}

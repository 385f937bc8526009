/*
 * Holds the settings of one attachment category: the task and schema it belongs to, switches for
 * enabling, reading, uploading and deleting with their categories, a display title, and an account
 * whose password may already be encoded. AttachmentUtil reads uploadCategory and readCategory to
 * choose which categories to query.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

import java.util.List;

/**
 * 一个附件分类的配置
 */
@Data
public class AttachmentConfig {

    private String taskId;

    private String targetSchema;

    private Boolean enable;

    private Boolean disableAam;

    private Boolean readEnable;

    private List<String> readCategory;

    private Boolean uploadEnable;

    private String uploadCategory;

    private Boolean deleteEnable;

    private List<String> deleteCategory;

    private Description description;

    private DmcAccount dmcAccount;

    @Data
    public static class Description {
        private String title;
    }

    @Data
    public static class DmcAccount {
        private String account;
        private String password;
        private boolean passwordAlreadyEncoded;
    }
}

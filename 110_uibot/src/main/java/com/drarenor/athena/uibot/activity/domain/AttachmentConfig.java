/*
 * Lombok data holder for attachment settings: a storage bucket string, read, upload and delete
 * toggles, each paired with its category list, an owner-only delete flag, thumbnail and type
 * options, and nested groups. The nested groups hold dmcAccount credentials, upload count, size
 * and extension limits, a key-value filter, a hint title, and the submit variable and action ids
 * that apply after submit. Boxed Booleans let an absent setting stay null instead of reading
 * false.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

import lombok.Data;

@Data
public class AttachmentConfig {
    private String buckets;
    private List<String> deleteCategory;
    private Boolean deleteEnable;
    private Boolean disableAam;
    private AttachmentConfig.DmcAccount dmcAccount;
    private AttachmentConfig.EffectAfterSubmit effectAfterSubmit;
    private Boolean enable;
    private AttachmentConfig.FileUploadLimit fileUploadLimit;
    private AttachmentConfig.Filter filter;
    private AttachmentConfig.Hint hint;
    private Boolean isThumbnail;
    private Boolean onlyDeleteByOwner;
    private List<String> readCategory;
    private Boolean readEnable;
    private String targetSchema;
    private String type;
    private String uploadCategory;
    private Boolean uploadEnable;

    @Data
    public static class DmcAccount {
        private String account;
        private String password;
        /**
         * Primitive, so it reads false when unset, unlike the boxed flags of the outer class.
         */
        private boolean passwordAlreadyEncoded;
    }

    @Data
    public static class EffectAfterSubmit {
        private String submitVariableName;
        private List<String> applyToSubmitActionId;
    }

    @Data
    public static class FileUploadLimit {
        private Integer count;
        private Integer size;
        private List<String> extensions;
    }

    @Data
    public static class Hint {
        private String title;
    }

    @Data
    public static class Filter {
        private String key;
        private String value;
    }
}

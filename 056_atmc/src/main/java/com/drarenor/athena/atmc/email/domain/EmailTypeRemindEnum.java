/*
 * Maps reminder type codes 1 to 3 to a dotted name key, a message subcategory and a flag telling
 * whether the mail belongs to a backlog rather than a project. The static lookups scan values() in
 * order and answer null or false for unknown codes instead of throwing.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import lombok.Getter;

import java.util.Objects;

/**
 * EmailTypeRemindEnum
 */
@Getter
public enum EmailTypeRemindEnum {
    TASK_START(1, "email.type.remind.task.start", SubTypeCategoryEnum.TASK_START_EMAIL_REMIND, true),
    TASK_CLOSED(2, "email.type.remind.task.closed", SubTypeCategoryEnum.TASK_CLOSED_EMAIL_REMIND, true),
    PROJECT_CLOSED(3, "email.type.remind.project.closed", SubTypeCategoryEnum.PROJECT_CLOSED_EMAIL_REMIND, false);

    private final Integer type;
    private final String typeName;
    private final SubTypeCategoryEnum msgSubCategory;
    /**
     * a to-do (activity) mail rather than a project mail
     */
    private final boolean backlog;

    EmailTypeRemindEnum(Integer type, String typeName, SubTypeCategoryEnum msgSubCategory, boolean backlog) {
        this.type = type;
        this.typeName = typeName;
        this.msgSubCategory = msgSubCategory;
        this.backlog = backlog;
    }

    /**
     * Uses Objects.equals, so a null type matches nothing and returns null instead of throwing;
     * for example, 2 gives TASK_CLOSED and 4 gives null.
     */
    public static EmailTypeRemindEnum parseByType(Integer type) {
        for (EmailTypeRemindEnum value : values()) {
            if (Objects.equals(value.type, type)) {
                return value;
            }
        }
        return null;
    }

    public static String parseNameByType(Integer type) {
        EmailTypeRemindEnum value = parseByType(type);
        return value == null ? null : value.typeName;
    }

    /**
     * Unknown codes count as not backlog; 3 (PROJECT_CLOSED) gives false and 1 gives true.
     */
    public static boolean isBacklog(Integer type) {
        EmailTypeRemindEnum value = parseByType(type);
        return value != null && value.backlog;
    }
}

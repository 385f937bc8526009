/*
 * Static helper, closed to instantiation, that finds the reminder type whose message subcategory
 * name equals a given string.
 */
package com.drarenor.athena.atmc.email.domain;

/**
 * EmailUtils
 */
public class EmailUtils {

    private EmailUtils() {
    }

    public static EmailTypeRemindEnum parseEmailTypeRemindByMsgSubCategory(String msgSubCategory) {
        for (EmailTypeRemindEnum value : EmailTypeRemindEnum.values()) {
            if (value.getMsgSubCategory().name().equals(msgSubCategory)) {
                return value;
            }
        }
        // Unlike EmailTypeRemindEnum.parseByType, a miss, null included, throws rather than
        // returning null.
        throw new IllegalArgumentException("no email remind type for " + msgSubCategory);
    }
}

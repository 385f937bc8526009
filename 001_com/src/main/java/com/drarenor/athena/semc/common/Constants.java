/*
 * Integer flags and codes shared across the portal, plus enums that pair each named case with the
 * number or text that is stored or exchanged for it. The private constructor leaves only static
 * access. Every enum exposes its value through a getter, and none offers a lookup from value back
 * to constant. Callers therefore compare values, for example
 * BindFlagEnum.AUTO.getFlag().equals(flag). All values are boxed Integer, so equals compares
 * values while == compares object identity.
 */
package com.drarenor.athena.semc.common;

/**
 * Flags and codes shared by the portal services.
 */
public final class Constants {

    /**
     * No instances are made; every member is static.
     */
    private Constants() {
    }

    /**
     * App types 1 and 2. PreinstalledApplicationTypeEnum holds similar digits as the strings "1"
     * and "2", so comparing an Integer with those strings is never equal.
     */
    public static final Integer APP_TYPE_BS = 1;
    public static final Integer APP_TYPE_CS = 2;

    /**
     * Valid status pair: 0 marks a record unusable and 1 marks it enabled.
     */
    public static final Integer VALID_STATUS_UNUSABLE = 0;
    public static final Integer VALID_STATUS_ENABLE = 1;

    public static final Integer DEFAULT_CONFIGURED_FLAG_YES = 1;
    public static final Integer SYSTEM_MENU_FLAG_YES = 1;

    /**
     * Yes/no flags are 0 for no and 1 for yes, matching the status pair above.
     */
    public static final Integer NEED_AUTH_CODE_FLAG_NO = 0;
    public static final Integer NEED_AUTH_CODE_FLAG_YES = 1;

    public static final Integer NEWS_ALL_AUTH_FLAG_NO = 0;
    public static final Integer NEWS_ALL_AUTH_FLAG_YES = 1;

    /**
     * ERP URL encoding flag: 0 means no Base64 and 1 means Base64 is needed.
     */
    public static final Integer ERP_URL_NO_NEEDBASE64 = 0;
    public static final Integer ERP_URL_NEEDBASE64 = 1;

    /**
     * The client is located by a prescribed route.
     */
    public static final Integer PRESCRIBED_ROUTE = 1;

    /**
     * A size limit of 1000; how it is applied is up to the code that reads it.
     */
    public static final Integer TODO_MAX_SIZE = 1000;

    /**
     * Bind flags 0 to 3 follow declaration order, so each flag equals ordinal(); for example HAND
     * has ordinal 2 and flag 2.
     */
    public enum BindFlagEnum {
        NO(0), AUTO(1), HAND(2), OUTSIDE(3);

        private final Integer flag;

        BindFlagEnum(Integer flag) {
            this.flag = flag;
        }

        public Integer getFlag() {
            return flag;
        }
    }

    /**
     * Menu levels 1 and 2, each the constant's ordinal plus one.
     */
    public enum CustomizedMenuLevelEnum {
        FIRST(1), SECOND(2);

        private final Integer level;

        CustomizedMenuLevelEnum(Integer level) {
            this.level = level;
        }

        public Integer getLevel() {
            return level;
        }
    }

    public enum CustomizedMenuTypeEnum {
        WORK(1), LABEL(2);

        private final Integer type;

        CustomizedMenuTypeEnum(Integer type) {
            this.type = type;
        }

        public Integer getType() {
            return type;
        }
    }

    /**
     * Categories numbered 1 to 4 in declaration order.
     */
    public enum DataCategoryEnum {
        CATEGORY_APP(1), CATEGORY_WORK(2), CATEGORY_COUNT(3), BUSINESS_TODO(4);

        private final Integer val;

        DataCategoryEnum(Integer val) {
            this.val = val;
        }

        public Integer getVal() {
            return val;
        }
    }

    public enum DataGetTypeEnum {
        PUSH(1), PULL(2);

        private final Integer flag;

        DataGetTypeEnum(Integer flag) {
            this.flag = flag;
        }

        public Integer getFlag() {
            return flag;
        }
    }

    /**
     * Declaration order differs from the values. MODEL_PUBLIC_CLOUD has ordinal 0 but val 1, and
     * MODEL_HYBRID_CLOUD has ordinal 1 but val 0, so ordinal() can never stand in for getVal().
     */
    public enum DataModelEnum {
        MODEL_PUBLIC_CLOUD(1), MODEL_HYBRID_CLOUD(0);

        private final Integer val;

        DataModelEnum(Integer val) {
            this.val = val;
        }

        public Integer getVal() {
            return val;
        }
    }

    /**
     * Types 1 to 6; val is ordinal()+1, so TYPE_CAROUSEL (ordinal 4) is 5.
     */
    public enum DataTypeEnum {
        TYPE_USE(1), TYPE_COLLECT(2), TYPE_TODO(3), TYPE_INFO(4), TYPE_CAROUSEL(5), TYPE_THIRD_TODO(6);

        private final Integer val;

        DataTypeEnum(Integer val) {
            this.val = val;
        }

        public Integer getVal() {
            return val;
        }
    }

    public enum IamAuthorizeTypeEnum {
        INSERT(1), DELETE(2);

        private final Integer val;

        IamAuthorizeTypeEnum(Integer val) {
            this.val = val;
        }

        public Integer getVal() {
            return val;
        }
    }

    /**
     * The name field sits beside Enum.name(). getName() returns the display label, while name()
     * still returns the constant's identifier, SYSTEM_PRE or SYSTEM_CUSTOM.
     */
    public enum LabelTypeEnum {
        SYSTEM_PRE(0, "预设"), SYSTEM_CUSTOM(1, "自定义");

        private final Integer val;
        private final String name;

        LabelTypeEnum(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }
    }

    public enum LinkDisplayFlagEnum {
        NO(0), YES(1);

        private final Integer flag;

        LinkDisplayFlagEnum(Integer flag) {
            this.flag = flag;
        }

        public Integer getFlag() {
            return flag;
        }
    }

    /**
     * Data source kinds 1 and 2; read through getValue, not getFlag.
     */
    public enum MobileDataSourceTye {
        DRARENOR_ATHENA_APPLICATION(1), DRARENOR_NOT_ATHENA_APPLICATION(2);

        private final Integer value;

        MobileDataSourceTye(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    public enum MobileDatasourceInfoStatusEnum {
        UNUSABLE(0), ENABLE(1);

        private final Integer flag;

        MobileDatasourceInfoStatusEnum(Integer flag) {
            this.flag = flag;
        }

        public Integer getFlag() {
            return flag;
        }
    }

    public enum NewsAnnouncementStatusEnum {
        UNPUBLISHED(0), PUBLISHED(1);

        private final Integer flag;

        NewsAnnouncementStatusEnum(Integer flag) {
            this.flag = flag;
        }

        public Integer getFlag() {
            return flag;
        }
    }

    /**
     * A single case with flag 1.
     */
    public enum SpecialSignEnum {
        MAYCUR(1);

        private final Integer flag;

        SpecialSignEnum(Integer flag) {
            this.flag = flag;
        }

        public Integer getFlag() {
            return flag;
        }
    }

    /**
     * A single case whose type is 2, not its ordinal 0.
     */
    public enum ThirdNewsAnnouncementEnum {
        OUTSIDER_INFORMATION(2);

        private final Integer type;

        ThirdNewsAnnouncementEnum(Integer type) {
            this.type = type;
        }

        public Integer getType() {
            return type;
        }
    }
}

/*
 * IM-related constants: supplier names, field keys used when reading element definitions, and two
 * enums. Each enum pairs a numeric type with a string code and a description.
 */
package com.drarenor.athena.ania.common;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: Im使用的常量
 */
public class ImConstants {
    public static final String IM_AGORA_SUPPLIER = "Agora";
    public static final String AI_ASSISTANT= "AI_ASSISTANT";
    public static final String IM_OPENFIRE_SUPPLIER = "Openfire";

    public static final String  VALUE_TYPE= "valueType";
    public static final String COLLECT_TYPE = "collectType";
    public static final String TEXT_CONTROL_FLG = "textControl";

    public static final String VALUE_RULE = "valueRule";

    public static final String ELEMENT_TITLE = "title";

    public static final String TASK_ELEMENT_NAME = "taskElementName";



    /**
     * The numeric ids do not follow declaration order: CUSTOM is 100 and comes between TEXT (0)
     * and PICTURE (1). Persisted or transmitted ids should therefore be read through getType, not
     * ordinal().
     */
    public static enum ImMsgTypeEnum {
        TEXT(0, "TEXT", "文本消息"),
        CUSTOM(100, "CUSTOM", "自定义消息"),
        PICTURE(1, "PICTURE", "图片消息"),
        AUDIO(2, "AUDIO", "语音消息"),
        VIDEO(3, "VIDEO", "视频消息"),
        LOCATION(4, "LOCATION", "地理位置消息"),
        NOTIFICATION(5, "NOTIFICATION", "通知消息"),
        FILE(6, "FILE", "文件消息"),

        TAG(7, "TAG", "点击标签消息"),

        FEATURE(8, "FEATURE", "点击特征筛选消息"),

        FILEEXPIRE(9, "FILEEXPIRE", "文件对话数满提示"),

        TIPS(10, "TIPS", "提示消息");

        private final int type;
        private final String typeChar;
        private final String desc;

        /**
         * Returns null for a blank argument or an unknown code. Otherwise it does an exact,
         * case-sensitive scan: "TEXT" gives TEXT, but "text" gives null. Every typeChar equals its
         * constant's name, so a match agrees with valueOf, but a miss returns null instead of
         * throwing.
         */
        public static ImConstants.ImMsgTypeEnum getMsgType(String typeChar) {
            if (StringUtils.isBlank(typeChar)) {
                return null;
            } else {
                for (ImMsgTypeEnum elementEnum : values()) {
                    if (elementEnum.typeChar.equals(typeChar)) {
                        return elementEnum;
                    }
                }
                return null;
            }
        }

        public int getType() {
            return this.type;
        }

        public String getTypeChar() {
            return this.typeChar;
        }

        public String getDesc() {
            return this.desc;
        }

        /**
         * Enum constructors are implicitly private, so the explicit modifier changes nothing.
         */
        private ImMsgTypeEnum(final int type, final String typeChar, final String desc) {
            this.type = type;
            this.typeChar = typeChar;
            this.desc = desc;
        }
    }

    /**
     * Skill categories, each with a numeric type, a code string and a traditional-Chinese
     * description. As in ImMsgTypeEnum, QUESTION uses 100, so ids are not contiguous.
     */
    public static enum SkillTypeEnum {
        SYSTEM(0, "System", "系統助理"),
        QUESTION(100, "Question", "問答助理"),
        DATA(1, "Data", "数据助理"),
        ADMINISTRATION(2, " Administration", "行政助理"),
        INTELLIGENT(3, "Intelligent", "智能助理");

        private final int type;
        private final  String typeChar;
        private final  String desc;

        public static ImMsgTypeEnum getMsgType(String typeChar) {
            if (StringUtils.isBlank(typeChar)) {
                return null;
            } else {
                for (ImMsgTypeEnum elementEnum : ImMsgTypeEnum.values()) {
                    if (elementEnum.typeChar.equals(typeChar)) {
                        return elementEnum;
                    }
                }
                return null;
            }
        }

        public int getType() {
            return this.type;
        }

        public String getTypeChar() {
            return this.typeChar;
        }

        public String getDesc() {
            return this.desc;
        }

        private SkillTypeEnum(final int type, final String typeChar, final String desc) {
            this.type = type;
            this.typeChar = typeChar;
            this.desc = desc;
        }
    }
}

/*
 * Enumerates the grouping strategies. Each constant pairs the key that a handler reports from
 * getType with a Chinese label.
 */
package com.drarenor.athena.atmc.semc.groupstatistic;

public enum GroupStatisticEnum {

    GROUP_BY_DEFAULT("default", "默认"),

    GROUP_BY_OVERDUE("groupByOverdue", "按是否逾期分组"),

    GROUP_BY_PROJECT_TYPE("groupByProjectType", "按项目类型分组"),
    GROUP_BY_TASK_TYPE("groupByTaskType", "按任务类型分组"),
    
    //自定义条件查询
    CUSTOMIZE("customize", "自定义条件分组");

    private String key;
    private String value;
    GroupStatisticEnum(String key, String value){
        this.key = key;
        this.value = value;
    }

    /**
     * Linear lookup by key. Returns null when no constant matches, including for a null key,
     * because equals with a null argument is false.
     */
    public static GroupStatisticEnum get(String key) {
        for(GroupStatisticEnum groupStatisticEnum : values()){
            if(groupStatisticEnum.getKey().equals(key)) return groupStatisticEnum;
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Groups per-activity access entries under a type string and a numeric category; both shorter
 * constructors delegate to the three-argument one.
 */
package com.drarenor.athena.uibot.domain.permission;

import lombok.Data;

import java.util.List;

@Data
public class TypeActivitiesAccessible {

    /**
     * Leaves type and the list null, and sets category to 1.
     */
    public TypeActivitiesAccessible(){
        this(1,null,null);
    }
    /**
     * Category defaults to 1, so passing a type and a list yields category 1.
     */
    public TypeActivitiesAccessible(String type, List<ActivityAccessible> activityAccessibleList){
        this(1,type,activityAccessibleList);
    }
    public TypeActivitiesAccessible(Integer category, String type, List<ActivityAccessible> activityAccessibleList){
        this.category = category;
        this.type = type;
        this.activityAccessibleList = activityAccessibleList;
    }
    /**
     * 分類，預設為 1
     */
    private Integer category;
    /**
     * 哪種分類
     */
    private String type;
    /**
     * 各activity的許可權
     */
    private List<ActivityAccessible> activityAccessibleList;

}

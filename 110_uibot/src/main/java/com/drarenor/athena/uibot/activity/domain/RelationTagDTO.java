package com.drarenor.athena.uibot.activity.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * @description 关联标签DTO
 **/
@Getter
@Setter
public class RelationTagDTO {
    /**
     * 活动属性ID
     * */
    private String identity;

    /**
     * 活动ID
     * */
    private String activityId;

}

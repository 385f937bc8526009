/*
 * MyBatis-Plus entity for one row that ties an activity, application, page and action to a word
 * code and its duty, place and time codes, and to a tag, with creation and modification times.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WordTaskTag {

    /**
     * The ID is left to database auto-increment on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String activityId;

    private String application;

    private String pageCode;

    private String pattern;

    private String category;

    private String categoryCode;

    private String dutyCode;

    private String placeCode;

    private String timeCode;

    private String actionId;

    private String wordCode;

    private String wordDataType;

    private Long tagId;

    private String tagCode;

    private String tagName;

    private String tagCategory;

    private Date createTime;

    private Date modifyTime;

    /**
     * domain has no column, so MyBatis-Plus leaves it out of generated SQL and it only holds a
     * value in memory.
     */
    @TableField(exist = false)
    private String domain;

}

/*
 * MyBatis-Plus entity for one row that links an action ID to a word code and that word's data
 * type, with creation and modification times.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WordTaskMetadata {

    /**
     * The ID is left to database auto-increment on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String actionId;

    private String wordCode;

    private String wordDataType;

    private Date createTime;

    private Date modifyTime;

}

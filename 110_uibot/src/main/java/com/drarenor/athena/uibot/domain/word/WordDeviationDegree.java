/*
 * An entity holding one similarity threshold as a type, a key and a double value, with create and
 * modify timestamps. Unlike its sibling entities, it extends no base class.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

/**
 * WordDeviationDegree
 * 热词相似度条件
 */
@Getter
@Setter
public class WordDeviationDegree {
    /**
     * IdType.AUTO leaves this id to the database's auto-increment.
     */
    @TableId(type = IdType.AUTO) private Long id;
    private String type;
    private String deviationDegreeKey;
    private Double deviationDegreeValue;
    private Date createTime;
    private Date modifyTime;
}

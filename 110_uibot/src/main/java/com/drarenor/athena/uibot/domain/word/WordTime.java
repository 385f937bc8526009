/*
 * Entity keyed by a word category ID that pairs a word code with a time code, inheriting from
 * BaseEntity.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Getter;
import lombok.Setter;

/**
 * 字眼时间点pojo
 */
@Getter
@Setter
public class WordTime extends BaseEntity<WordTime> {

    private static final long serialVersionUID = 1248816910877631446L;

    @TableId
    private String wordCategoryId;

    private String wordCode;

    private String timeCode;
}

/*
 * An entity mapping wordCode to dutyCode. Its key field is named wordCategoryId, the same name
 * that WordCategory uses for its key.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
/**
 * WordDuty
 * 词包和应用职能的关系
 */
public class WordDuty extends BaseEntity<WordDuty> {
    private static final long serialVersionUID = 1248816910877631446L;
    @TableId private String wordCategoryId;
    private String wordCode;
    private String dutyCode;
}

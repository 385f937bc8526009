/*
 * An entity mapping wordCode to categoryCode under a separate string key. Lombok adds getters and
 * setters, and every field maps to a column.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
/**
 * WordCategory
 * 词包和应用分类的关系
 */
public class WordCategory extends BaseEntity<WordCategory> {
    private static final long serialVersionUID = 1248816910877631446L;
    @TableId private String wordCategoryId;
    private String wordCode;
    private String categoryCode;
}

/*
 * An entity mapping wordCode to placeCode under a string key named wordCategoryId, as in
 * WordCategory and WordDuty. Lombok generates its getters and setters.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
/**
 * WordPlace
 * 词包和应用地点的关系
 */
public class WordPlace extends BaseEntity<WordPlace> {
    private static final long serialVersionUID = 1248816910877631446L;
    @TableId private String wordCategoryId;
    private String wordCode;
    private String placeCode;
}

/*
 * An entity recording an order value for one word within an activity. The word is qualified by
 * category, duty, place and time codes, a data source name and a word type.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * WordOrderTag
 */
@Data
public class WordOrderTag extends BaseEntity<WordOrderTag> {
    private static final long serialVersionUID = -6010083933892111750L;
    /**
     * The database assigns this id by auto-increment.
     */
    @TableId(type = IdType.AUTO) private Long id;
    private String activityId;
    private String categoryCode;
    private String dutyCode;
    private String placeCode;
    private String timeCode;
    private String dataSourceName;
    private String wordCode;
    private String wordType;
    private Long orderValue;
}

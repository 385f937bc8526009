/*
 * A MyBatis-Plus entity for one past hot-word record: the activity, page, pattern and category,
 * four dimension strings, the new and old score words and a data source name. Lombok @Data
 * generates its accessors, equals and hashCode.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * PastWordsRecords
 * 历史的热词记录
 */
@Data
public class PastWordsRecords extends BaseEntity<PastWordsRecords> {
    private static final long serialVersionUID = 1248816910877631446L;
    @TableId private Long id;
    private String activityId;
    private String pageCode;
    private String pattern;
    private String category;
    private String dimensionCategories;
    private String dimensionDuties;
    private String dimensionTimes;
    private String dimensionPlaces;
    private String newScoreWords;
    private String oldScoreWords;
    private String dataSourceName;
    /*扩展属性*/
    @TableField(exist = false)private Long status;
    /**
     * Like status, source is not a table column, because exist = false keeps it out of generated
     * SQL.
     */
    @TableField(exist = false)private Long source;
}

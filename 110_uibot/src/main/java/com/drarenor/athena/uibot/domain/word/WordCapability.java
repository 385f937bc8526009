/*
 * An entity linking wordCode to scCode under its own string key, wordSccode. @Data supplies its
 * accessors, and exist = false keeps status out of SQL.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * WordCapability
 * 词包和能力场景的关系
 */
@Data
public class WordCapability extends BaseEntity<WordCapability> {
    private static final long serialVersionUID = 1248816910877631446L;
    @TableId private String wordSccode;
    private String wordCode;
    private String scCode;
    /*扩展属性*/
    @TableField(exist = false)private Long status;
}

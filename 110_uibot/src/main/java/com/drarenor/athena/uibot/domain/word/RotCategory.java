/*
 * Word category entity keyed by a string code, with parentCode and level; Lombok adds only getters
 * and setters here.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Getter;
import lombok.Setter;

/**
 * RotCategory
 * 词条维度(分类)
 */
@Getter
@Setter
public class RotCategory extends BaseEntity<RotCategory> {

    private static final long serialVersionUID = 4021763398146505473L;
    @TableId private String code;
    private String parentCode;
    private String name;
    private Long level;
}

/*
 * Maps one row of scl_function_rule to a MyBatis-Plus bean whose accessors Lombok generates. The
 * content column is held as a ContentData object that ObjectJsonHandler converts to and from the
 * stored value. autoResultMap is set so that queries build a result map that applies this handler
 * when reading.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.ai.generate.tools.db.handler.ObjectJsonHandler;

import java.io.Serializable;

import lombok.Data;

/**
 * 功能规则(SclFunctionRule)表实体类
 */
@Data
@TableName(value = "scl_function_rule", autoResultMap = true)
public class SclFunctionRule implements Serializable {

    public SclFunctionRule() {
    }

    /**
     * IdType.INPUT means MyBatis-Plus generates no key, so id must be set before insert.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;

    /**
     * 功能id
     */
    private Long funcId;

    /**
     * 唯一标识
     */
    private String code;

    /**
     * 显示名
     */
    private String displayName;

    /**
     * 规则类型
     */
    private String type;

    /**
     * 目标字段路径
     */
    private String fieldPath;

    /**
     * 字段结构
     */
    private String fieldSchema;

    /**
     * 规则内容
     */
    @TableField(value = "content", typeHandler = ObjectJsonHandler.class)
    private ContentData content;

    /**
     * 说明
     */
    private String description;

    /**
     * 版本id
     */
    private Long productVersionId;

    /**
     * ai显示名称
     */
    private String displayNameAi;

    /**
     * ai描述
     */
    private String descriptionAi;

    /**
     * 类完整名称
     */
    private String classFullName;
    
    private String translate;
    
    /**
     * Marked exist = false, so ex1 and ex2 are left out of generated SQL and stay null on loaded
     * rows unless set in code.
     */
    @TableField(exist = false)
    private String ex1;
    @TableField(exist = false)
    private String ex2;
    
    private static final long serialVersionUID = 1L;

}

/*
 * Links a module to a job within a product version as a MyBatis-Plus bean; jobCode is not a column
 * and is filled only in code.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SclModuleJob implements Serializable {

    /**
     * IdType.AUTO leaves the key to the database's auto-increment.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 模块id
     */
    private Long moduleId;

    /**
     * 作业id
     */
    private Long jobId;

    /**
     * 作业code
     */
    @TableField(exist = false)
    private String jobCode;

    /**
     * 版本id
     */
    private Long productVersionId;


    private static final long serialVersionUID = 1L;
}

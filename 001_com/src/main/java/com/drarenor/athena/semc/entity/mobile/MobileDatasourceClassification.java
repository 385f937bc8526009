/*
 * Database row for a mobile datasource classification, mapped by MyBatis-Plus to table
 * t_mobile_datasource_classification, with Bean Validation limits on its name and description.
 * Lombok supplies getters, setters, a builder and both constructors. The class is the source type
 * that the classification-to-response mapper reads from.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

@Data
@Builder
@TableName("t_mobile_datasource_classification")
@AllArgsConstructor
@NoArgsConstructor
public class MobileDatasourceClassification extends BaseEntity<MobileDatasourceClassification> implements Serializable {

    private static final long serialVersionUID = 791829292787947929L;

    /**
     * Left for the database's auto-increment column to assign on insert, so new rows are built
     * with a null id.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * NotBlank rejects null, empty and whitespace-only names, and Length caps the name at 20
     * characters, so a 21-character name fails.
     */
    @NotBlank(message = "the name cannot be null")
    @Length(max = 20,message = "the length of name cannot over 20")
    @TableField("classification_name")
    private String classificationName;

    @TableField("priority")
    private Integer priority;

    /**
     * Null or empty descriptions pass, because Length only rejects text longer than 50 characters.
     */
    @Length(max = 50,message = "the length of description cannot over 50")
    @TableField("classification_description")
    private String classificationDescription;

    @TableField("default_flag")
    private Integer defaultFlag;
    @TableField("tenant_id")
    private String tenantId;
}

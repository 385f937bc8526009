/*
 * Describes one row of the t_news_announcement_type table for MyBatis-Plus, with Bean Validation
 * constraints checked wherever the object is validated. Lombok supplies accessors,
 * equals/hashCode, toString, both constructors and a builder.
 */
package com.drarenor.athena.semc.entity.news;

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
import lombok.ToString;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@TableName(value = "t_news_announcement_type")
public class NewsAnnouncementType extends BaseEntity<NewsAnnouncementType> implements Serializable {
    private static final long serialVersionUID = 791829292787947929L;

    /**
     * IdType.AUTO leaves key generation to the database's auto-increment column.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * NotBlank rejects null, empty and whitespace-only names. Length counts characters, so a
     * 10-character name passes and an 11-character one fails.
     */
    @NotBlank(message = "the name cannot be null")
    @Length(max = 10, message = "the length of name cannot over 10")
    @TableField("name")
    private String name;

    @TableField("name_tw")
    private String nameTw;

    /**
     * Range treats null as valid, so level may be left unset, but any value given must be 1 or 2.
     */
    @Range(min = 1, max = 2, message = "level is illegal")
    @TableField("level")
    private Integer level;

    /**
     * Accepts 1 through 99999, so 0 or 100000 fails validation while null passes.
     */
    @Range(min = 1, max = 99999, message = "menuType is illegal")
    @TableField("sort")
    private Integer sort;

    @TableField("news_count")
    private Integer newsCount;

    @TableField("published_news_count")
    private Integer publishedNewsCount;

    @TableField("parent_id")
    private Long parentId;

    /**
     * A null description passes, but more than 50 characters fails.
     */
    @Length(max = 50, message = "the length of description cannot over 50")
    @TableField("description")
    private String description;

    @TableField("description_tw")
    private String descriptionTw;

    @TableField("default_flag")
    private Integer defaultFlag;

    @TableField("tenant_id")
    private String tenantId;

}

/*
 * Maps each row of t_homepage_label onto a MyBatis-Plus entity, one field per named column, with
 * Lombok @Data generating the accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.Data;

import java.io.Serializable;

@TableName(value = "t_homepage_label")
@Data
public class Label extends BaseEntity<Label> implements Serializable {
    /**
     * IdType.AUTO leaves the key to the database's auto-increment, so keep id null on insert;
     * MyBatis-Plus writes the generated value back into the object after the insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    @TableField(value = "system_flag")
    private Integer systemFlag;
    @TableField(value = "label_key")
    private String labelKey;
    @TableField(value = "label_name")
    private String labelName;
    @TableField(value = "in_pic_url")
    private String inPicUrl;
    @TableField(value = "out_pic_url")
    private String outPicUrl;
    @TableField(value = "title_cn")
    private String titleCn;
    @TableField(value = "title_tw")
    private String titleTw;
    @TableField(value = "title_us")
    private String titleUs;
    @TableField(value = "sub_title")
    private String subTitle;
    @TableField(value = "valid_status")
    private Integer validStatus;
}

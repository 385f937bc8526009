/*
 * Review-status dictionary row in approved_status, with names in three languages and a published
 * flag. Through MultiLang, the row id serves as the code and the three name columns give the
 * per-language texts.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.apimgmt.dto.MultiLang;

import java.io.Serializable;

import lombok.Data;

@Data
@TableName("approved_status")
public class ApprovedStatus implements Serializable, MultiLang {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed status ids. StandardApiVersion.setApprovedStatus copies a status row's id into the
     * version's approvedStatusCode.
     */
    public static final Integer DRAFT = 1;
    public static final Integer REVIEW = 2;
    public static final Integer DEVELOP = 3;
    public static final Integer CONFIRM = 4;
    public static final Integer DEACTIVATED = 5;

    @TableId
    private Long id;

    @TableField("name_zh_tw")
    private String nameZhTw;

    @TableField("name_zh_cn")
    private String nameZhCn;

    @TableField("name_en_us")
    private String nameEnUs;

    /**
     * 是否为已发布的状态
     */
    @TableField("published")
    private boolean published;

    @Override
    public Object getLangCode() {
        return this.getId();
    }

    @Override
    public String getZh_CN() {
        return this.getNameZhCn();
    }

    @Override
    public String getZh_TW() {
        return this.getNameZhTw();
    }

    @Override
    public String getEn_US() {
        return this.getNameEnUs();
    }
}

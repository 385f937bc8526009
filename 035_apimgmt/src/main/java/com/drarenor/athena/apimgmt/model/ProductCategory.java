/*
 * Describes a product category whose name is kept in three language columns. It exposes those
 * names through MultiLang, keyed by the category id, so shared code can pick a name by locale. The
 * accessors are hand-written and there is no equals or hashCode, so instances compare by identity.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.apimgmt.dto.MultiLang;

import java.io.Serializable;

@TableName("product_category")
public class ProductCategory implements Serializable, MultiLang {

    /**
     * Default serial version id
     */
    private static final long serialVersionUID = 1L;

    /**
     * Because the id type is AUTO, the database assigns the id on insert, and the field stays null
     * until then.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("name_en_us")
    private String nameEnUs;

    @TableField("name_zh_cn")
    private String nameZhCn;

    @TableField("name_zh_tw")
    private String nameZhTw;

    public ProductCategory() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNameEnUs() {
        return nameEnUs;
    }

    public void setNameEnUs(String nameEnUs) {
        this.nameEnUs = nameEnUs;
    }

    public String getNameZhCn() {
        return nameZhCn;
    }

    public void setNameZhCn(String nameZhCn) {
        this.nameZhCn = nameZhCn;
    }

    public String getNameZhTw() {
        return nameZhTw;
    }

    public void setNameZhTw(String nameZhTw) {
        this.nameZhTw = nameZhTw;
    }

    /**
     * The id doubles as the MultiLang code, returned as a boxed Long that is null for an unsaved
     * category.
     */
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

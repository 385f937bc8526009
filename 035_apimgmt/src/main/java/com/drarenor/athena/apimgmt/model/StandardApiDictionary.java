/*
 * Common base of the API dictionary tables: an id plus names in three languages. The category,
 * group, paging and sync-type subclasses only add their table name. Through MultiLang, the id
 * serves as the code and the name columns give the per-language texts.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.drarenor.athena.apimgmt.dto.MultiLang;

import java.io.Serializable;

import lombok.Data;

@Data
public abstract class StandardApiDictionary implements Serializable, MultiLang {

    private static final long serialVersionUID = 1L;

    @TableId
    private Long id;

    @TableField("name_zh_tw")
    private String nameZhTw;

    @TableField("name_zh_cn")
    private String nameZhCn;

    @TableField("name_en_us")
    private String nameEnUs;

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

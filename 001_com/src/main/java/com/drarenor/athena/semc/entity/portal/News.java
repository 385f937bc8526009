/*
 * Maps one row of the t_news table through MyBatis-Plus, with each annotated field paired to a
 * named column. The ID primary key is left to the database's auto-increment on insert. Lombok
 * supplies the rest, so the class holds data but no logic.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName(value = "t_news")
public class News implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized News objects readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -62571786083120304L;

    /**
     * ID
     */
    @TableId(value = "ID",type = IdType.AUTO)
    private Long id;

    /**
     * 應用名稱
     */
    @TableField(value = "app_name")
    private String appName ;

    /**
     * 新聞來源
     */
    @TableField(value = "news_source")
    private Integer newsSource ;

    /**
     * 新聞標題
     */
    @TableField(value = "news_title")
    private String newsTitle ;

    /**
     * 外部新聞id
     */
    @TableField(value = "external_news_id")
    private String externalNewsId ;

    /**
     * 新聞url
     */
    @TableField(value = "news_url")
    private String newsUrl ;

    /**
     * 發佈者
     */
    @TableField(value = "publisher_name")
    private String publisherName ;

    /**
     * 發佈時間
     */
    @TableField(value = "publish_time")
    private Date publishTime ;

    /**
     * 新聞所屬用戶id
     */
    @TableField(value = "news_user")
    private String newsUser ;

    /**
     *租戶編碼
     */
    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * 是否已讀
     */
    @TableField(value = "is_read")
    private Integer isRead ;

    /**
     * 是否為新
     */
    @TableField(exist = false)
    private Integer isNew ;

    /**
     * With exist = false, MyBatis-Plus leaves this field out of the inserts, updates and selects
     * it generates, so its value lives only in memory and is never read from t_news.
     */
    @TableField(exist = false)
    private String eaiSysName ;

    @TableField(exist = false)
    private String eaiSysUid ;

    @TableField(exist = false)
    private String appToken ;

}

/*
 * Entity for table t_mobile_start_set, holding a tenant's launch-page image settings keyed by
 * image type and device type. Both of those must be non-null to pass bean validation. picLocalUrl
 * has exist = false, so it is never stored and only carries a value filled in outside the mapping.
 */
package com.drarenor.athena.semc.entity.mobile;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = false makes equals and hashCode use only this class's own fields, not those from
 * BaseEntity.
 */
@TableName(value = "t_mobile_start_set")
@Data
@EqualsAndHashCode(callSuper = false)
public class MobileStartSet extends BaseEntity<MobileStartSet> implements Serializable {

    /**
     * IdType.AUTO leaves the id to the database's auto-increment on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;


    /**
     * FieldStrategy.IGNORED makes MyBatis-Plus include this column in entity updates even when the
     * value is null, so a null here clears the stored value; the same holds for pic_url,
     * pic_url_tw, pic_url_us, pic_local_id and change_time.
     */
    @TableField(value = "pic_id",updateStrategy = FieldStrategy.IGNORED)
    private String picId;

    /**
     * Like picId, a null picUrl on update overwrites the stored URL rather than leaving it as it
     * was.
     */
    @TableField(value = "pic_url",updateStrategy = FieldStrategy.IGNORED)
    private String picUrl;

    /**
     * 启动页繁体
     */
    @TableField(value = "pic_url_tw",updateStrategy = FieldStrategy.IGNORED)
    private String picUrlTw;

    /**
     * 启动页美式
     */
    @TableField(value = "pic_url_us",updateStrategy = FieldStrategy.IGNORED)
    private String picUrlUs;

    /**
     * 离线图片id
     */
    @TableField(value = "pic_local_id",updateStrategy = FieldStrategy.IGNORED)
    private String picLocalId;

    /**
     * 更新时间
     */
    @TableField(value = "change_time",updateStrategy = FieldStrategy.IGNORED)
    private String changeTime;

    /**
     * 离线图片url
     */
    @TableField(exist = false)
    private String picLocalUrl;



    /**
     * 图片类型
     */
    @NotNull(message = "the imgType cannot be empty")
    private Integer imgType;

    /**
     * 设备类型
     */
    @NotNull(message = "the deviceType cannot be empty")
    private Integer deviceType;


    /**
     * 租户id
     */
    private String tenantId;
}

/*
 * Audit columns shared by the word-table entities, on top of the MyBatis-Plus active-record Model;
 * callSuper false keeps Model state out of equals.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 词库表的公共栏位
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BaseEntity<T extends Model<?>> extends Model<T> {
    private Long status;
    private Long source;
    private String createUserId;
    private Date createTime;
    private String updateUserId;
    private Date updateTime;
}

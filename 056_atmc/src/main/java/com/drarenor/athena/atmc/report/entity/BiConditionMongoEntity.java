package com.drarenor.athena.atmc.report.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 
 * 缓存报表查询条件对象
 **/
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class BiConditionMongoEntity implements Serializable {
    /** 查询条件hashCode*/
    private String conditionCode;
    /** 查询条件内容*/
    private String conditionBody;
    /** 查询条件过期时间*/
    private Date expireTime;
    /** 数据创建时间*/
    private Date createTime;
}

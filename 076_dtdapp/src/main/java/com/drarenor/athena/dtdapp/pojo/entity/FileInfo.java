/*
 * MyBatis-Plus entity for file_info that holds only a string id; under IdType.INPUT nothing is
 * generated, so the caller must set it before an insert.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("file_info")
public class FileInfo {
    @TableId(type = IdType.INPUT)
    private String id;
}

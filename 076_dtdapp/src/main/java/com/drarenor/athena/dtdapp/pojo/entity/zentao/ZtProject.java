/*
 * MyBatis-Plus entity for zt_project rows, in which project, parent, grade and path place a row
 * relative to the other rows.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

@Data
@TableName("zt_project")
public class ZtProject {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer project;
    private String type;
    private Integer parent;
    private Integer grade;
    private String path;
    private String name;
    private String status;
    private String begin;
    private String end;
    /**
     * realBegan and realEnd map to Date, while begin and end stay strings; in ZtProjectDTO all
     * four are strings.
     */
    private Date realBegan;
    private Date realEnd;
    private String po;
    private String deleted;
}

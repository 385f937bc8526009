/*
 * MyBatis-Plus entity for zt_story that holds product, module, plan, title, type, status, stage,
 * priority, estimate, assignee and a string deleted flag.
 */
package com.drarenor.athena.dtdapp.pojo.entity.zentao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("zt_story")
public class ZtStory {
    @TableId(type = IdType.AUTO)
    private String id;
    private Integer product;
    private Integer module;
    /**
     * plan is typed as a String, unlike product and module, which are Integer ids.
     */
    private String plan;
    private String title;
    private String type;
    private String status;
    private String stage;
    private String pri;
    private Integer estimate;
    private String assignedTo;
    private String deleted;
}

/*
 * MyBatis-Plus entity for t_portal_knowledge_application that links a knowledge id to an
 * application by string ids. It also holds a tenant, the creating and modifying user names,
 * integer source and type codes, and an enable flag kept out of JSON.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.Data;

@TableName("t_portal_knowledge_application")
@Data
public class KnowledgeApplicationRef extends BaseEntity<KnowledgeApplicationRef> implements Serializable {

    /**
     * Fixed serialization version, so Java serialization does not derive one from the class
     * layout.
     */
    private static final long serialVersionUID = 966867023071645835L;

    @TableId(type = IdType.AUTO)
    private Long id;
    @TableField("knowledge_id")
    private String knowledgeId;
    @TableField("application_id")
    private String applicationId;
    @TableField("app_primary_id")
    private String appPrimaryId;
    /**
     * Still read and written as a database column, but Jackson skips it both when writing and when
     * reading JSON.
     */
    @TableField("is_enable")
    @JsonIgnore
    private Integer isEnable;
    @TableField("tenant_id")
    private String tenantId;
    @TableField("modify_user_name")
    private String modifyUserName;
    @TableField("create_user_name")
    private String createUserName;
    @TableField("application_source")
    private Integer applicationSource;
    @TableField("application_type")
    private Integer applicationType;
}

/*
 * Maps one row of the anonymous_opinions_info table for MyBatis-Plus, with Lombok generating
 * accessors and setters that return the object so calls can be chained.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.google.gson.annotations.SerializedName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Date;

@TableName("anonymous_opinions_info")
@Data
@Accessors(chain = true)
public class OpinionsInfo implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * The database generates this key on insert, so a new object leaves it null.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String status;

    private String apply_name;

    private String problem_description;

    private String follow_up_call;

    private Long recipient_id;

    private String email_address;

    private String create_by;

    /**
     * Only Gson uses this annotation: its JSON reads and writes the key tenantsid instead of the
     * field name.
     */
    @SerializedName("tenantsid")
    private String tenantSid;

    private Date create_date;
}

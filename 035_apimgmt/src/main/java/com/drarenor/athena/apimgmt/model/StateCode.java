/*
 * Maps a row of the state_code table: a code, which is the MyBatis-Plus primary key, and its text
 * description.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

@Data
@TableName("state_code")
public class StateCode implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId
    private String code;

    private String description;
}

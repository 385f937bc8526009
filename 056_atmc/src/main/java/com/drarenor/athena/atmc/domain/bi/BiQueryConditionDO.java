/*
 * MyBatis-Plus entity for table bi_query_condition: each row is a titled query condition saved
 * under a user id, tenant id and activity code, with the condition itself held as a JSON object.
 * The database assigns the id by auto-increment.
 */
package com.drarenor.athena.atmc.domain.bi;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import net.sf.json.JSONObject;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@TableName(value = "bi_query_condition", autoResultMap = true)
public class BiQueryConditionDO extends BaseEntity<BiQueryConditionDO> {

    /**
     * 主键id
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 用户id
     */
    @JsonIgnore
    private String userId;

    /**
     * 租户id
     */
    @JsonIgnore
    private String tenantId;

    /**
     * 活动code
     */
    private String activityCode;

    /**
     * 查询条件标题
     */
    private String conditionName;

    /**
     * 查询条件值
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject conditionValue;

}

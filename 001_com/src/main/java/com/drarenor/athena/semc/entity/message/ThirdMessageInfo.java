/*
 * Holds one row of t_third_message_info: a message for an app, with its owner, title, content,
 * link, publish time and tenant. MyBatis-Plus maps the persisted fields to columns, while fields
 * marked exist = false travel with a row but are never stored or selected by generated SQL.
 */
package com.drarenor.athena.semc.entity.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
@TableName(value = "t_third_message_info")
public class ThirdMessageInfo implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -20441200628843632L;

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 消息应用APPCODE
     */
    private String messageAppCode;

    /**
     * 应用id
     */
    private String messageAppId;

    /**
     * 消息id
     */
    private String messageId;


    /**
     * 消息所属者（关联to id）
     */
    private String messageOwner;

    /**
     * 消息标题
     */
    private String messageTitle;

    /**
     * 消息内容
     */
    private String messageContent;

    /**
     * 消息跳转访问地址
     */
    private String messageUrl;

    /**
     * 消息时间
     */
    private String messagePublishTime;

    /**
     * 消息补全
     */
    private String accountId;

    /**
     * 只为字段补全
     */
    @TableField(exist = false)
    private Integer messageAllStaffRead;

    /**
     * 字段补全
     */
    @TableField(exist = false)
    private Boolean isRed = true;


    /**
     * 字段补全(云端应用app_id)
     */
    @TableField(exist = false)
    private String applicationAppId;

    /**
     * 字段补全
     */
    @TableField(exist = false)
    private String messageAppName;

    /**
     * 字段补全
     */
    @TableField(exist = false)
    private String callBackUrl;

    /**
     * Not a column, so it holds a value only in memory.
     */
    @TableField(exist = false)
    private Integer protocolType;

    /**
     * appToken
     * 鉴权用
     */
    @TableField(exist = false)
    private String appToken;

    /**
     * 所属租户
     */
    private String tenantId;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 更新时间
     */
    private String modifyTime;

}

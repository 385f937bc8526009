package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * The generated getters are what the DTO mapper reads, so renaming a field here changes the getter
 * names it calls.
 */
@Data
@TableName("semc_todo")
public class TodoList implements Serializable {

    private static final long serialVersionUID = 966867023071645835L;

    /**
     * The database assigns the key, so it stays null until MyBatis-Plus writes back the generated
     * id after an insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Column app_id_code is stored separately from app_id.
     */
    @TableField("app_id_code")
    private String appIdCode;

    //app id
    @TableField("app_id")
    private String appId;

    //app名稱
    @TableField("app_name")
    private String appName;

    //待辦來源
    @TableField("to_do_source")
    @JsonIgnore
    private Integer toDoSource;

    //待辦id
    @TableField("to_do_id")
    private String toDoId;

    //PC端卡片跳轉路由
    @TableField("to_do_url")
    private String toDoUrl;

    //行動端卡片跳轉路由
    @TableField("to_do_mobile_url")
    private String mobileUrl;

    //待辦資料
    @TableField("to_do_data")
    private String toDoData;

    //帳號id
    @TableField("account_id")
    @JsonIgnore
    private String accountId;

    //待辦使用者
    @TableField("to_do_user")
    @JsonIgnore
    private String toDoUser;

    //待辦完成狀態
    @TableField("is_completed")
    @JsonIgnore
    private Integer isCompleted;

    //待辦是否已讀
    @TableField("is_read")
    private Integer isRead;

    //租戶id
    @TableField("tenant_id")
    private String tenantId;

    //行動端待辦卡片主標題欄位顯示值
    @TableField("mobile_main_title")
    private String mobileMainTitle;

    //行動端待辦卡片副標題欄位顯示值
    @TableField("mobile_sub_title")
    private String mobileSubTitle;

    //行動端待辦卡片標籤欄位顯示值
    @TableField("mobile_label")
    private String mobileLabel;

    //待辦流程提交時間
    @TableField(exist = false)
    private Date submittedAt;

    //待辦創建時間
    @TableField("create_time")
    private String createTime;

    //待辦數量
    @TableField(exist = false)
    private Integer toDoNum;
}

/*
 * Maps one row of t_email_company_mapping, pairing a company name and email domain suffix with a
 * corp id and secret; unlike the other entities here it is not Serializable and carries no tenant
 * field.
 */
package com.drarenor.athena.semc.entity.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@TableName("t_email_company_mapping")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EmailCompanyMapping extends BaseEntity<EmailCompanyMapping>{

    /**
     * Left null on insert; the database fills it through auto-increment.
     */
    @TableId(type = IdType.AUTO)
    private Long id; // 主键 ID

    @TableField("company_name")
    private String companyName; // 公司名称

    @TableField("email_suffix")
    private String emailSuffix; // 域名后缀

    @TableField("corp_id")
    private String corpId; // Corp ID

    @TableField("corp_secret")
    private String corpSecret; // Corp Secret
}

/*
 * Validated input whose fields become an EmailCompanyMapping: an optional id plus companyName,
 * emailSuffix, corpId and corpSecret, each non-blank and capped at 50 or 100 characters.
 */
package com.drarenor.athena.semc.dto.message;

import com.drarenor.athena.semc.entity.message.EmailCompanyMapping;

import io.github.linpeilie.annotations.AutoMapper;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
@AutoMapper(target = EmailCompanyMapping.class)
public class EmailCompanyMappingSaveOrUpdateReq {
    /**
     * 公司映射主键ID
     */
    private Long id;

    /**
     * 公司名称
     */
    @NotBlank(message = "公司名称不可为空")
    @Size(max = 50, message = "公司名称请在50个字符以内")
    private String companyName;

    /**
     * 邮箱后缀
     */
    @NotBlank(message = "邮箱后缀不可为空")
    @Size(max = 50, message = "邮箱后缀请在50个字符以内")
    private String emailSuffix;

    /**
     * 企业ID
     */
    @NotBlank(message = "corpid不可为空")
    @Size(max = 100, message = "corpid请在100个字符以内")
    private String corpId;

    /**
     * 企业密钥
     */
    @NotBlank(message = "corpsecret不可为空")
    @Size(max = 100, message = "corpsecret请在100个字符以内")
    private String corpSecret;
}

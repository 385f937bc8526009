/*
 * JSON body holding a single application code; of(code) creates and fills it for
 * IamAppApi.fetchAppInfo.
 */
package com.drarenor.athena.http.iam.dto;

import lombok.Data;

/**
 * 按应用编码查询 IAM 应用信息
 */
@Data
public class IamAppTokenReqDto {
    private String code;

    public static IamAppTokenReqDto of(String code) {
        IamAppTokenReqDto reqDto = new IamAppTokenReqDto();
        reqDto.setCode(code);
        return reqDto;
    }
}

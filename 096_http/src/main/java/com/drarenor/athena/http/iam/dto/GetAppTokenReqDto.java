/*
 * JSON body holding a single application code; of(code) creates and fills it for
 * IamAppTokenApi.getAppToken.
 */
package com.drarenor.athena.http.iam.dto;

import lombok.Data;

/**
 * 按应用编码获取应用 token
 */
@Data
public class GetAppTokenReqDto {
    private String code;

    public static GetAppTokenReqDto of(String code) {
        GetAppTokenReqDto reqDto = new GetAppTokenReqDto();
        reqDto.setCode(code);
        return reqDto;
    }
}

/*
 * Body that updateGmcModule posts as JSON: a goods code, its modules and one resource entry per
 * language.
 */
package com.drarenor.athena.athena_deployer_service.http.iam.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * GMC 商品模组更新参数
 */
@Data
@Accessors(chain = true)
public class GmcModuleUpdateReqDto {

    private String code;

    private Modules modules;

    private List<LanguageResource> multiLanguageResource;

    @Data
    public static class LanguageResource {

        private Long sid;

        private String language;

        /**
         * Starts as an empty list, so callers can add entries without a null check.
         */
        private List<MultiLanguageDataDto.DataVO> data = new ArrayList<>();
    }
}

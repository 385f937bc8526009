/*
 * Generation request holding a product number, version, optional JSON string of extra inputs and
 * the object types to generate; Lombok @Data supplies accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.ai.generate.tools.dto;

import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;

import java.util.List;

import lombok.Data;

@Data
public class GenerateRequestDTO {
    private String productNo;
    private String version;

    //个别AI生成需要外部传入部分值，这里传json string
    private String jsonStringInfo;

    //请求生成的内容
    private List<ObjectTypeEnum> objectTypeEnumList;
}

/*
 * Update request holding a collection name and field map; Lombok @Data generates accessors,
 * equals, hashCode and toString.
 */
package com.drarenor.athena.agiledataecho.dto.mongodb;

import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class MongoDbUpdateDTO {

    @NotBlank(message = "collectionName不能为空")
    private String collectionName;

    /**
     * This field has no constraint, so a null map passes validation.
     */
    private Map<String,Object> mapData;

    @NotBlank(message = "口令不能为空")
    private String wordOfCommand;
}

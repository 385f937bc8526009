/*
 * Request body for adding data: a collection name, a field map and a command word that must not be
 * blank.
 */
package com.drarenor.athena.agiledataecho.dto.mongodb;

import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class MongoDbAddDTO {

    @NotBlank(message = "collectionName不能为空")
    private String collectionName;

    /**
     * This field has no constraint, so a null or empty map passes validation.
     */
    private Map<String,Object> mapData;

    @NotBlank(message = "口令不能为空")
    private String wordOfCommand;
}

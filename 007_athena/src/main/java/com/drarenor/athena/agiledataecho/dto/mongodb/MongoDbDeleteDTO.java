/*
 * Delete request body; Bean Validation rejects each of its three strings when null, empty or
 * whitespace-only.
 */
package com.drarenor.athena.agiledataecho.dto.mongodb;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class MongoDbDeleteDTO {

    @NotBlank(message = "collectionName不能为空")
    private String collectionName;

    @NotBlank(message = "id不能为空")
    private String id;

    @NotBlank(message = "口令不能为空")
    private String wordOfCommand;
}

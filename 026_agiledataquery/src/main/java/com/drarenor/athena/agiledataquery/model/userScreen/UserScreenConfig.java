/*
 * Lombok bean that Spring Data maps to the Mongo collection userScreenConfig, holding a code, a
 * name, a bkCode and its owning tenant and user.
 */
package com.drarenor.athena.agiledataquery.model.userScreen;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "userScreenConfig")
public class UserScreenConfig {

    private String code;

    private String name;

    private String bkCode;

    private String tenantId;

    private String userId;
}

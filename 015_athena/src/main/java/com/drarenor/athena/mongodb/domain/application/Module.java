/*
 * Mongo-mapped module record holding an id, names in three locales, and an application number.
 */
package com.drarenor.athena.mongodb.domain.application;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Field;

@Data
public class Module {
    @Field("id")
    private String id;
    private String nameCN;
    private String nameTW;
    private String nameUS;
    /**
     * 应用编号
     */
    private Long appSid;
}

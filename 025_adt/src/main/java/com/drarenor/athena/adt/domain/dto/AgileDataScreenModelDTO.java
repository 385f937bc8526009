/*
 * Spring Data MongoDB maps this class to the collection agile_data_screen_model, where each
 * document is a named model map owned by a tenant and a user.
 */
package com.drarenor.athena.adt.domain.dto;

import java.util.Map;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 敏捷数据大屏(筛选)模型
 */
@Data
@Document("agile_data_screen_model")
public class AgileDataScreenModelDTO {

    /**
     * Maps this field to the document's _id.
     */
    @Id
    private String id;

    private String tenantId;

    private String userId;

    private String name;

    private Map<String, Object> model;
}

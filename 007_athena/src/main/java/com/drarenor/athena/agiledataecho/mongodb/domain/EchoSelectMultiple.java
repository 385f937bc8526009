/*
 * Maps one MongoDB document in agile_echo_multiple_log, pairing a message id with its multi-select
 * rows; Lombok adds accessors, builder and constructors.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * <p>关联多选数据
 */
@Data
@Document("agile_echo_multiple_log")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EchoSelectMultiple {

    @Id
    private String id;

    /**
     * Primitive long, so an unset message id reads as 0, not null.
     */
    private long messageId;


    private List<Map<String,Object>> selectMultiple;

    

}

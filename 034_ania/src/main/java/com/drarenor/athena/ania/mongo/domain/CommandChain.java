/*
 * Mongo document for a named chain of commands, with the assistants it applies to, its owning
 * tenant and user, a status, and create and update times.
 */
package com.drarenor.athena.ania.mongo.domain;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Builder
@AllArgsConstructor
@Document("ania_command_chain")
public class CommandChain {

    @Id
    private String id;

    private String name;

    private List<String> commands;

    private List<String> assistants;

    private String tenantId;

    private String userId;

    private Integer status;

    private Long createTime;

    private Long updateTime;
}

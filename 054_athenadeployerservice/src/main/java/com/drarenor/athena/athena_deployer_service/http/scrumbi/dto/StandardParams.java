/*
 * Holds one standard parameter record keyed by objectId through Spring Data's @Id; Lombok adds
 * accessors, chained setters that return this, a builder, and both constructors.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class StandardParams {
    @Id
    private String objectId;
    private String athena_namespace;
    private String data_name;
    private String name;
    private String data_type;
}

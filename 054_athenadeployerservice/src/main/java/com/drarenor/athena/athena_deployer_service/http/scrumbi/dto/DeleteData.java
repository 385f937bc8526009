/*
 * Names one standard_name and assistant_id pair to delete; Lombok generates the accessors.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import lombok.Data;

@Data
public class DeleteData {
    private String standard_name;
    private String assistant_id;
}

/*
 * Pairs an index_name and deploy_mode with UpsertData rows to write and DeleteData rows to remove.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import java.util.List;

import lombok.Data;

@Data
public class RhDataData {
    private String index_name;
    private List<UpsertData> upsert_data;
    private List<DeleteData> delete_data;
    private String deploy_mode;
}

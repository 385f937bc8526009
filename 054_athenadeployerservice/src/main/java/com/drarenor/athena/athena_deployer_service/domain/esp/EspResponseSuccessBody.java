/*
 * Bean holding the field list of a successful ESP response body.
 */
package com.drarenor.athena.athena_deployer_service.domain.esp;

import java.util.List;

import lombok.Data;

@Data
public class EspResponseSuccessBody {

    private List<EspResponseField> field;
}

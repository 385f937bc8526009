/*
 * Declares two lookups: the list of ESP APIs as ApiInfoDTO entries, and the metadata of one API
 * given as a string.
 */
package com.drarenor.athena.athena_deployer_service.service.mdc;

import com.drarenor.athena.athena_deployer_service.domain.action.ApiInfoDTO;
import com.drarenor.athena.athena_deployer_service.domain.action.ApiMetadataDataDTO;

import java.util.List;

public interface MdcService {

    List<ApiInfoDTO> getEspApiList();

    ApiMetadataDataDTO getEspApiMetadata(String api);

}

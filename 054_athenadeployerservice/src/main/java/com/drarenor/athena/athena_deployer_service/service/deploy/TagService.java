/*
 * Service interface for tags that declares no methods of its own.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

public interface TagService {
}

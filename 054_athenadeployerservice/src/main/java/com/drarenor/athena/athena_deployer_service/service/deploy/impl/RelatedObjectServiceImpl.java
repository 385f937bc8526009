/*
 * Implements RelatedObjectService with no members and no Spring stereotype annotation.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import com.drarenor.athena.athena_deployer_service.service.deploy.RelatedObjectService;

public class RelatedObjectServiceImpl implements RelatedObjectService {
}

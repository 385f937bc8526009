package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * DevopsErrorType
 */
@Data
public class DevopsErrorType {

}

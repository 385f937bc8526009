package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * DevopsExceptionType
 */
@Data
public class DevopsExceptionType {

}

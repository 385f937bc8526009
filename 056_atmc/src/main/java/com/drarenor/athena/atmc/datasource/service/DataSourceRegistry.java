package com.drarenor.athena.atmc.datasource.service;

import lombok.Data;

/**
 * DataSourceRegistry
 */
@Data
public class DataSourceRegistry {

}

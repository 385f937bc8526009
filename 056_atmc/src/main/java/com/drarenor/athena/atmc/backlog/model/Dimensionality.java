package com.drarenor.athena.atmc.backlog.model;

import lombok.Data;

/**
 * Dimensionality
 */
@Data
public class Dimensionality {

}

package com.drarenor.athena.atmc.backlog.model;

import lombok.Data;

/**
 * SourceType
 */
@Data
public class SourceType {

}

package com.drarenor.athena.atmc.task.model.domain.search;

import lombok.Data;

/**
 * DomainTypeEnum
 */
@Data
public class DomainTypeEnum {

}

package com.drarenor.athena.atmc.common.domain;

import lombok.Data;

/**
 * ProjectSearch
 */
@Data
public class ProjectSearch {

}

package com.drarenor.athena.atmc.http.domain;

import lombok.Data;

/**
 * TaskCardFieldVO
 */
@Data
public class TaskCardFieldVO {

}

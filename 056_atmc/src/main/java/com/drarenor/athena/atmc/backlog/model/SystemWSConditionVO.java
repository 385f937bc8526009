package com.drarenor.athena.atmc.backlog.model;

import lombok.Data;

/**
 * SystemWSConditionVO
 */
@Data
public class SystemWSConditionVO {

}

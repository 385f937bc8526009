package com.drarenor.athena.atmc.backlog.model;

import lombok.Data;

/**
 * PointInTime
 */
@Data
public class PointInTime {

}

/*
 * A plain IP and port pair with Lombok accessors.
 */
package com.drarenor.athena.flowlimit.sentinel.entity;

import lombok.Data;

@Data
public class ClusterGroupEntity {
    private String ip;
    private Integer port;
}

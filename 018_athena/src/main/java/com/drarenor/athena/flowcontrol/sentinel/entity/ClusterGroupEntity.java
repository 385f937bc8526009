/*
 * One ip and port pair, with Lombok-generated getters, setters, equals and toString.
 */
package com.drarenor.athena.flowcontrol.sentinel.entity;

import lombok.Data;

@Data
public class ClusterGroupEntity {
    private String ip;
    private Integer port;
}

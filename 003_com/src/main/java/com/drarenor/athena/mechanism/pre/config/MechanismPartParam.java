package com.drarenor.athena.mechanism.pre.config;

import lombok.Data;

/**
 * With no fields, Lombok's equals is true for any two instances and hashCode is constant.
 */
@Data
public class MechanismPartParam {
}

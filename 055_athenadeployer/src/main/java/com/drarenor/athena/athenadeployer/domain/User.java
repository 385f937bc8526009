/*
 * Has no fields, so Lombok's generated equals treats any two instances as equal.
 */
package com.drarenor.athena.athenadeployer.domain;

import lombok.Data;

@Data
public class User {
}

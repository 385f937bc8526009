package com.drarenor.athena.atmc.email.domain;

import lombok.Data;

/**
 * EmailUtils
 */
@Data
public class EmailUtils {

}

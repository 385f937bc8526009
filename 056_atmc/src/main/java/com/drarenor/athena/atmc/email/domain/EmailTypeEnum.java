package com.drarenor.athena.atmc.email.domain;

import lombok.Data;

/**
 * EmailTypeEnum
 */
@Data
public class EmailTypeEnum {

}

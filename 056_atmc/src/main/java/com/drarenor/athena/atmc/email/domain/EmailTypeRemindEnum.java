package com.drarenor.athena.atmc.email.domain;

import lombok.Data;

/**
 * EmailTypeRemindEnum
 */
@Data
public class EmailTypeRemindEnum {

}

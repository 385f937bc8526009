package com.drarenor.athena.atmc.debug.repair;

import lombok.Data;

/**
 * RepairCardDto
 */
@Data
public class RepairCardDto {

}

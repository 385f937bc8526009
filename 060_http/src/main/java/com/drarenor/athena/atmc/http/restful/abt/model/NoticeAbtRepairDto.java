package com.drarenor.athena.atmc.http.restful.abt.model;

import lombok.Data;

/**
 * NoticeAbtRepairDto
 */
@Data
public class NoticeAbtRepairDto {

}

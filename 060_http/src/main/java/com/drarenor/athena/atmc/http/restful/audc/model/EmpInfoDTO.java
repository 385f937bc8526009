package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

/**
 * EmpInfoDTO
 */
@Data
public class EmpInfoDTO {

}

package com.drarenor.athena.atmc.http.restful.adsc.model;

import lombok.Data;

/**
 * SubmitDataCheckSIngleResDto
 */
@Data
public class SubmitDataCheckSIngleResDto {

}

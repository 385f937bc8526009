package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

/**
 * UserTrackExtendDTO
 */
@Data
public class UserTrackExtendDTO {

}

package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmTaskGroupSettingDTO
 */
@Data
public class TmTaskGroupSettingDTO {

}

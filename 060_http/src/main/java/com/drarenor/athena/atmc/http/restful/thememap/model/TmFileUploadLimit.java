package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmFileUploadLimit
 */
@Data
public class TmFileUploadLimit {

}

package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmAttachmentConfig
 */
@Data
public class TmAttachmentConfig {

}

package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * ApprovelAttachmentDTO
 */
@Data
public class ApprovelAttachmentDTO {

}

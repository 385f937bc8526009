package com.drarenor.athena.atmc.http.domain;

import lombok.Data;

/**
 * ProjectCustomColumnRequest
 */
@Data
public class ProjectCustomColumnRequest {

}

package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * ProxyUserDTO
 */
@Data
public class ProxyUserDTO {

}

package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * BaseResult
 */
@Data
public class BaseResult {

}

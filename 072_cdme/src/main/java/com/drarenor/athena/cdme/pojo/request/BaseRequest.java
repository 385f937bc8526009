/*
 * Base for requests that carry a tenant id; equals and hashCode ignore the fields of the
 * BaseEntity superclass.
 */
package com.drarenor.athena.cdme.pojo.request;

import com.drarenor.athena.cdme.pojo.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 请求的公共部分: 租户
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BaseRequest extends BaseEntity {

    private String tenantId;
}

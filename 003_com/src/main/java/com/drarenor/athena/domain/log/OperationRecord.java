/*
 * Log entry of a type for a tenant and application at a path, with untyped extra content and a
 * creation time; builder and both constructors are generated.
 */
package com.drarenor.athena.domain.log;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OperationRecord {

    private String type;

    private String tenantId;

    private String application;

    private String path;

    private Object supplementaryContent;

    private Date createTime;
}

/*
 * Mongo record that extends ReportMongoPO with the authoring user and the collection, condition,
 * mode and payload of a development operation; @SuperBuilder lets a single builder set the
 * inherited fields as well.
 */
package com.drarenor.athena.uibot.domain.po;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportDevelopmentPO extends ReportMongoPO {
    private AuthoredUser authoredUser;
    private String collectionName;
    private String condition;
    private Object data;
    private String mode;
    private String secretKey;
    private Object value;
}

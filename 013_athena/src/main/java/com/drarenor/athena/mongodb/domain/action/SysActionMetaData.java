/*
 * Uses the same collection and fields as its parent; equals and hashCode include the inherited
 * fields.
 */
package com.drarenor.athena.mongodb.domain.action;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@EqualsAndHashCode(callSuper = true)
@Document(collection = "actionMetadata")
public class SysActionMetaData extends ActionMetaData {
}

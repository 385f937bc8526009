/*
 * Lombok @Data class that declares no fields, so it carries no data.
 */
package com.drarenor.athena.agiledataecho.proxy.knowledgemaps.model;

import lombok.Data;

@Data
public class KnowledgeMapsTenantPurchasedAgileDataApplicationModel {
}

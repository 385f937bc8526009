/*
 * Lombok data class with no fields; its instances carry no data.
 */
package com.drarenor.athena.knowledgegraph.action.model.report;

import lombok.Data;

@Data
public class Page {
}

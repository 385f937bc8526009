/*
 * Unread-bulletin result type; it declares no fields.
 */
package com.drarenor.athena.agiledataecho.proxy.gmc.model;

import lombok.Data;

@Data
public class GmcBulletinUnReadResultDTO {
}

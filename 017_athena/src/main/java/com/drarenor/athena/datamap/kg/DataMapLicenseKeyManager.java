/*
 * Spring component bean that declares no state or methods itself.
 */
package com.drarenor.athena.datamap.kg;

import org.springframework.stereotype.Component;

@Component
public class DataMapLicenseKeyManager {
}

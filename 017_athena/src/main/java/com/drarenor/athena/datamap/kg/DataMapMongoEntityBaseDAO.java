/*
 * Spring repository bean that declares no fields or methods itself.
 */
package com.drarenor.athena.datamap.kg;

import org.springframework.stereotype.Repository;

@Repository
public class DataMapMongoEntityBaseDAO {
}

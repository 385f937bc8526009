/*
 * An empty repository bean with no fields or methods.
 */
package com.drarenor.athena.knowledgegraph.data;

import org.springframework.stereotype.Repository;

@Repository
public class MongoEntityBaseDAO {
}

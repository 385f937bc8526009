/*
 * Data holder describing one stored collection; Lombok builds accessors, all-field equality and
 * hashing, and setters returning the object, so setter calls can be chained.
 */
package com.drarenor.athena.athena_deployer_service.domain.application;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain=true)
@EqualsAndHashCode
public class CollectionDomain {
    private  Long id;
    private  String collection;
    private  String primaryKey;//主键
    private  String applicationKey;//集合所屬applicationkey
    private  Integer abandon;//廢棄欄位
    private  String databaseName;//mongo的database命名
    private  String classPackage;//类所在的包名
    private  String application;//所屬應用分類
}

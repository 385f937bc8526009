/*
 * Maps one document in the "targetTree" collection, giving a tenant's indicator tree a name and
 * embedding the whole hierarchy under one root TargetNode. Lombok supplies the accessors and
 * builder, and equality ignores superclass fields.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import com.drarenor.athena.knowledgegraph.domain.common.LanguageEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 指標樹資料
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
@Document(collection = "targetTree")
public class TargetTree extends LanguageEntity {

    /**
     * This is the stored _id, which is distinct from treeId.
     */
    @Id
    private String objectId;

    private String treeId;

    private String tenantId;

    private String treeName;

    private TargetNode root;
}

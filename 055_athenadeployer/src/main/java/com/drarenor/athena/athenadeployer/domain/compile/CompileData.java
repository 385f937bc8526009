/*
 * Holds one stored compile record; Lombok generates accessors and chained setters that return this
 * instance.
 */
package com.drarenor.athena.athenadeployer.domain.compile;

import com.drarenor.athena.athenadeployer.domain.deploy.FileNum;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;

@Data
@Accessors(chain = true)
public class CompileData {
    /**
     * Spring Data maps this field to the record's identifier.
     */
    @Id
    private String objectId;
    private byte[] file;
    private byte[] designData;
    private String application;
    private String version;
    private List<FileNum> fileNumList;
}

/*
 * Upload parameters that hold the content both as a Spring Resource and as a java.io.File, plus
 * program, table and document identifiers as strings.
 */
package com.drarenor.athena.http.distribution;

import java.io.File;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.core.io.Resource;

@Data
@EqualsAndHashCode
@ToString
public class UploadParamDto {
    private  Resource attach;
    private File file;
    private  String programCode;
    private  String tableNo;
    private  String documentNo;
}

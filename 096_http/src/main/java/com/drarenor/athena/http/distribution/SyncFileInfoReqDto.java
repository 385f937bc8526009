/*
 * Describes files to synchronize as a three-level tree: one program, its components, then each
 * component's files. Lombok generates getters, setters, equals, hashCode and toString at every
 * level, so two trees compare equal by their field values, including list contents.
 */
package com.drarenor.athena.http.distribution;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class SyncFileInfoReqDto {
    private String programId;
    private String programName;
    private List<ComponentInfo> componentList;

    @Data
    @EqualsAndHashCode
    @ToString
    public static class ComponentInfo {
        private String componentId;
        private String componentName;
        private List<FileInfo> fileList;
    }

    @Data
    @EqualsAndHashCode
    @ToString
    public static class FileInfo {
        /**
         * Each file entry carries a URL and an import endpoint string alongside its name and id.
         */
        private String fileUrl;
        private String importApi;
        private String fileName;
        private String fileId;
    }
}

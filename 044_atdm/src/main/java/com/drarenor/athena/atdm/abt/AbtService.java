/*
 * Declares, without behaviour, the operations for uploading a multipart file, republishing,
 * downloading templates and base data as raw bytes, and reading import, export, activity and
 * per-user statistics. Several argument lists match the fields of the abt.model parameter classes,
 * so a caller can unpack one of those objects into a call.
 */
package com.drarenor.athena.atdm.abt;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.importstatistics.dto.ActivityStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadBaseDataParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadExportFileParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadTemplateDTO;
import com.drarenor.athena.atdm.dto.ErrorTableDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ExportStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.GetRecordsParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ImportStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.UploadParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.UserStatisticsDTO;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface AbtService {
    /**
     * Receives the file as a Spring MultipartFile next to its parameters; republish takes the same
     * parameter type with no file.
     */
    void handleUpload(UploadParamDTO presentParam, MultipartFile file);
    void republish(UploadParamDTO presentParam);

    ImportStatisticsDTO queryImportStatistics(String masterId);

    ErrorTableDTO getErrorTable(String masterId,String locale);

    /**
     * Returns the file content as a byte array; the four arguments match DownloadTemplateParamDTO
     * field for field.
     */
    byte[] downloadTemplate(String actionId, String token, String locale, DownloadTemplateDTO downloadTemplateDTO);

    byte[] downloadBaseData(DownloadBaseDataParamDTO param);

    ActivityStatisticsDTO getActivityStatistics(String activityId,String locale);

    UserStatisticsDTO getProcessingNum(String userId,String actionId);

    List<ImportStatisticsDTO> getRecords(AuthoredUser au, String actionId, Integer count);

    List<ExportStatisticsDTO> getExportRecords(AuthoredUser au, String actionId, GetRecordsParamDTO param);

    UserStatisticsDTO getExportingNum(String userId, String activityId, String actionId);

    Boolean startDownload(DownloadBaseDataParamDTO param);

    ExportStatisticsDTO queryExportStatistics(DownloadExportFileParamDTO param);
}

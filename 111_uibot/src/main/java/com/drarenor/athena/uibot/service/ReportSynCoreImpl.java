/*
 * Checks a caller's daily key, then runs each operation in a report release request through a core
 * chosen by operation and module, returning one overall result. Every core gets the shared mapper,
 * environment properties and message utility before it runs. Any failure while processing
 * operations becomes a business exception instead of a response.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.ReportDataFactory;
import com.drarenor.athena.uibot.domain.ReportReleaseDTO;
import com.drarenor.athena.uibot.domain.core.ReportAbstractCore;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnSaveVO;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;

import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ReportSynCoreImpl implements ReportSynCore {

    @Autowired
    private ReportMongoDBMapper reportMongoDBMapper;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;

    @Override
    public ResponseEntity<?> synReportDatas(ReportReleaseDTO reportReleaseDTO) {
        // The result object only gets its message from a core; the two early checks build a
        // message only to pass it into the thrown exception.
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        if (!isValSecKey(reportReleaseDTO.getSecKey())) {
            vo.setResult(false);
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("exception.num.10007"));
            throw BusinessException.create(
                    ErrorCodeEnum.AFC_NUM_10007.getErrCode(), vo.getMessage());
        }
        if (CollectionUtils.isEmpty(reportReleaseDTO.getAfcOperationDTOList())) {
            vo.setResult(false);
            vo.setMessage(exceptionMessageUtils.getMessageWithDefaultLocale("exception.num.10008"));
            throw BusinessException.create(
                    ErrorCodeEnum.AFC_NUM_10008.getErrCode(), vo.getMessage());
        } else {
            // Exceptions from the key and empty-list checks are outside this try, so they keep
            // their own error codes.
            try {
                vo.setResult(true);
                reportReleaseDTO.getAfcOperationDTOList().forEach(afcOperationDTO -> {
                    ReportDataFactory reportDataFactory = new ReportDataFactory();
                    ReportAbstractCore core = reportDataFactory.getReportCore(afcOperationDTO.getOper(), afcOperationDTO.getModular());
                    // The dependencies go onto the object returned by cover, since that is the one
                    // executed.
                    core = core.cover(afcOperationDTO);
                    core.setReportMongoDBMapper(reportMongoDBMapper);
                    core.setEnvProperties(envProperties);
                    core.setExceptionMessageUtils(exceptionMessageUtils);
                    ReportDataReturnSaveVO resVo = (ReportDataReturnSaveVO) core.execute();
                    // Once any core reports false, later results are ignored: results true, false,
                    // true leave false with the second core's message.
                    if (vo.isResult()) {
                        vo.setMessage(resVo.getMessage());
                        vo.setResult(resVo.isResult());
                    }
                });

            } catch (Exception e) {
                // An exception from any operation stops the remaining ones and is rethrown under
                // the sync error code, keeping the original message and cause.
                throw BusinessException.create(ErrorCodeEnum.AFC_SYN_DATA.getErrCode(), e.getMessage(), e);
            }
        }

        return ResponseEntityWrapper.wrapperOk(vo);
    }

    private boolean isValSecKey(String secKey) {
        // The prefix is joined with the current date, so the expected key changes daily and a
        // caller must use the same date.
        String key = "<report-sec-key-salt>" + TimeUtils.format(new Date(), "yyyy-MM-dd");
        String serviceKey = DigestUtils.md5Hex(key);
        return StringUtils.pathEquals(secKey, serviceKey);
    }


}

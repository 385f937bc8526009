/*
 * Handles data access for anonymous opinions, their recipients, department emails and bug
 * statistics. Opinions are written once per recipient and read back for the signed-in recipient,
 * both through mapper methods that also take the aesKey property. The user name and user id come
 * from the DWServiceContext profile. The three bug queries share getPeriod, which maps today's
 * date to a start and end date string from a hard-coded table of ranges.
 */
package com.drarenor.athena.dtdapp.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.dtdapp.mapper.AnonymousOpinionsMapper;
import com.drarenor.athena.dtdapp.mapper.DeptEmailMapper;
import com.drarenor.athena.dtdapp.mapper.RecipientMapper;
import com.drarenor.athena.dtdapp.mapperzentao.ZtDeptMapper;
import com.drarenor.athena.dtdapp.pojo.dto.OpinionsInfoDTO;
import com.drarenor.athena.dtdapp.pojo.dto.zt.ZtBugWarningDTO;
import com.drarenor.athena.dtdapp.pojo.entity.DeptEmail;
import com.drarenor.athena.dtdapp.pojo.entity.OpinionsInfo;
import com.drarenor.athena.dtdapp.pojo.entity.RecipientInfo;
import com.drarenor.athena.dtdapp.pojo.vo.OpinionsInfoVO;
import com.drarenor.athena.dtdapp.pojo.vo.RecipientInfoVO;
import com.drarenor.athena.dtdapp.util.DateUtils;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AnonymousOpinionsDAO {

    private static final Logger log = LoggerFactory.getLogger(AnonymousOpinionsDAO.class);


    @Autowired
    private AnonymousOpinionsMapper anonymousOpinionsMapper;
    @Autowired
    private RecipientMapper recipientMapper;
    @Autowired
    private ZtDeptMapper ztDeptMapper;
    @Autowired
    private DeptEmailMapper deptEmailMapper;



    /**
     * Read once when the bean is created and passed unchanged as the second argument to both the
     * opinion insert and the opinion select.
     */
    private String aesKey = DWApplicationConfigUtils.getProperty("aesKey");

    /**
     * 数据插入
     */
    public void insertOpinionsInfo(OpinionsInfoDTO opinionsInfoDTO){
        log.info("opinionsInfo:{}",opinionsInfoDTO);
        //  批量存储数据，每个数据对应不同的收件人以及不同的邮件地址
        Map<Long, String> recipientInfo = opinionsInfoDTO.getRecipientInfo();
        // 获取用户名称
        String userName = null;
        // Any failure here, such as a missing context or a missing userName entry (toString on
        // null throws), is only logged. userName then stays null and the opinion is saved as 匿名用户.
        try {
            DWServiceContext context = DWServiceContext.getContext();
            log.info("上下文:{}",context );
            userName = context.getProfile().get("userName").toString();
        } catch (Exception e) {
            log.info(e.toString());
        }
        // One row is inserted per map entry. A map with two recipients produces two inserts that
        // share the copied DTO fields and differ only in recipient_id and email_address. An empty
        // map inserts nothing, and a null map throws here.
        for (Long recipient_id : recipientInfo.keySet()) {
            OpinionsInfo opinionsInfo = new OpinionsInfo();
            // Copies every same-named property first, so the fields set below override anything
            // the DTO carried under those names.
            BeanUtils.copyProperties(opinionsInfoDTO,opinionsInfo);
            if (userName == null) {
                opinionsInfo.setCreate_by("匿名用户");
            }else {
                opinionsInfo.setCreate_by(userName);
            }
            opinionsInfo.setRecipient_id(recipient_id);
            opinionsInfo.setCreate_date(DateUtils.getDateTimeNow());
            opinionsInfo.setEmail_address(recipientInfo.get(recipient_id));
            anonymousOpinionsMapper.insertAEC(opinionsInfo,aesKey);
        }
    }

    /**
     * 根据用户id获取信息
     */
    public List<OpinionsInfoVO> getOpinions()  {
        // 获取用户id
        DWServiceContext context = DWServiceContext.getContext();
        log.info("上下文:{}",context );
        // Unlike the insert path, a failure reading the context or the userId is not caught and
        // propagates to the caller.
        String userId = context.getProfile().get("userId").toString();
        QueryWrapper<RecipientInfo> query = Wrappers.query();
        // The signed-in user's id is matched against recipient_account to find the recipient whose
        // opinions are returned.
        query.eq("recipient_account", userId);
        RecipientInfo recipientInfo = recipientMapper.selectOne(query);
        // A user who is not a recipient gets null rather than an empty list, so callers must check
        // for null.
        if (recipientInfo == null) {
            return null;
        }
        // 从数据库中取出用户对应的数据信息
        List<OpinionsInfoVO> collect = anonymousOpinionsMapper.selectListAEC(recipientInfo.getRecipient_id(),aesKey).stream().map(opinionsInfo -> {
            OpinionsInfoVO opinionsInfoVO = new OpinionsInfoVO();
            BeanUtils.copyProperties(opinionsInfo, opinionsInfoVO);
            // After the copy, the VO's problem_description is replaced with its own apply_name
            // value.
            opinionsInfoVO.setProblem_description(opinionsInfoVO.getApply_name());
            return opinionsInfoVO;
        }).collect(Collectors.toList());
        return collect;
    }

    /**
     * 获取接收人信息
     */
    public List<RecipientInfoVO> getRecipient() {
        // A null wrapper puts no condition on the select, so every recipient row is returned and
        // mapped one-to-one to a VO.
        List<RecipientInfoVO> collect = recipientMapper.selectList(null).stream().map(recipientInfo -> {
            RecipientInfoVO recipientInfoVO = new RecipientInfoVO();
            BeanUtils.copyProperties(recipientInfo, recipientInfoVO);
            return recipientInfoVO;
        }).collect(Collectors.toList());
        return collect;
    }

    /**
     * 统计禅道当前时间段外部bug
     */
    public  List<ZtBugWarningDTO> findAllExternalBugs() {
        // The period depends on today's date, so the result changes when the date crosses a range
        // boundary. For example, 2025-04-08 gives 2025-2-25 to 2025-4-8, while 2025-04-09 gives
        // 2025-4-9 to 2025-5-22.
        LocalDate now = LocalDate.now();
        Map<String, Object> map = getPeriod(now);
        String startTime = String.valueOf(map.get("startTime"));
        String endTime = String.valueOf(map.get("endTime"));
        return ztDeptMapper.findAllExternalBugs(startTime, endTime);
    }
    /**
     * 统计禅道当前时间段严重bug
     */
    public  List<ZtBugWarningDTO> findAllSeriousBugs() {
        // Uses the same period lookup as the external-bug query; only the mapper query differs.
        LocalDate now = LocalDate.now();
        Map<String, Object> map = getPeriod(now);
        String startTime = String.valueOf(map.get("startTime"));
        String endTime = String.valueOf(map.get("endTime"));
        return ztDeptMapper.findAllSeriousBugs(startTime, endTime);
    }
    /**
     * 统计禅道当前时间段常规bug
     */
    public  List<ZtBugWarningDTO> findAllNormalBugs() {
        // Uses the same period lookup as the other two bug queries, with the normal-bug mapper
        // query.
        LocalDate now = LocalDate.now();
        Map<String, Object> map = getPeriod(now);
        String startTime = String.valueOf(map.get("startTime"));
        String endTime = String.valueOf(map.get("endTime"));
        return ztDeptMapper.findAllNormalBugs(startTime, endTime);
    }
    /**
     * 获取邮箱不为空的部门邮箱
     */
    public List<DeptEmail> getEmailInfo() {
        QueryWrapper<DeptEmail> queryWrapper = new QueryWrapper<>();
        // Under SQL comparison rules, email <> '' is not true for NULL, so rows with a NULL email
        // are excluded along with empty ones.
        queryWrapper.lambda().ne(DeptEmail::getEmail,"");
        List<DeptEmail> deptEmails = deptEmailMapper.selectList(queryWrapper);
        return deptEmails;
    }

    /**
     * 获取时间段，不在任何时间段内时返回"0000-00-00"
     */
    private static Map<String, Object> getPeriod(LocalDate openedDate) {
        // These defaults are kept for any date before 2023-12-21 or after 2025-05-22.
        String startTime = "0000-00-00";
        String endTime = "0000-00-00";
        Map<String, Object> map = new HashMap<>();
        // The first three ranges include both ends and the later ones exclude their end. Together
        // they cover every day from 2023-12-21 to 2025-05-22 with no overlap, so each date matches
        // at most one branch. For instance, 2025-01-07 fails the fourth branch's isBefore and is
        // caught by the third.
        if ((openedDate.isEqual(LocalDate.of(2025, 4, 9)) ||
                openedDate.isAfter(LocalDate.of(2025, 4, 9))) && (openedDate.isEqual(LocalDate.of(2025, 5, 22)) ||
                openedDate.isBefore(LocalDate.of(2025, 5, 22)))) { // [2025-04-09,2025-05-22]
            // The strings are written without zero padding, such as 2025-4-9, and are passed to
            // the mapper as they are, as the period bounds.
            startTime = "2025-4-9";
            endTime = "2025-5-22";
        } else if ((openedDate.isEqual(LocalDate.of(2025, 2, 25)) ||
                openedDate.isAfter(LocalDate.of(2025, 2, 25))) && (openedDate.isEqual(LocalDate.of(2025, 4, 8)) ||
                openedDate.isBefore(LocalDate.of(2025, 4, 8)))) { // [2025-02-25,2025-04-08]
            startTime = "2025-2-25";
            endTime = "2025-4-8";
        } else if ((openedDate.isEqual(LocalDate.of(2025, 1, 7)) ||
                openedDate.isAfter(LocalDate.of(2025, 1, 7))) && (openedDate.isEqual(LocalDate.of(2025, 2, 24)) ||
                openedDate.isBefore(LocalDate.of(2025, 2, 24)))) { // [2025-01-07,2025-02-24]
            startTime = "2025-1-7";
            endTime = "2025-2-24";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 11, 25)) ||
                openedDate.isAfter(LocalDate.of(2024, 11, 25))) && (openedDate.isBefore(LocalDate.of(2025, 1
                , 7)))) { // [2024-11-25,2025-01-07)
            startTime = "2024-11-25";
            endTime = "2025-1-7";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 10, 14)) ||
                openedDate.isAfter(LocalDate.of(2024, 10, 14))) && (openedDate.isBefore(LocalDate.of(2024,
                11, 25)))) { // [2024-10-14,2024-11-25)
            startTime = "2024-10-14";
            endTime = "2024-11-25";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 8, 27)) ||
                openedDate.isAfter(LocalDate.of(2024, 8, 27))) && (openedDate.isBefore(LocalDate.of(2024,
                10, 14)))) { // [2024-08-27,2024-10-14)
            startTime = "2024-8-27";
            endTime = "2024-10-14";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 7, 16)) ||
                openedDate.isAfter(LocalDate.of(2024, 7, 16))) && (openedDate.isBefore(LocalDate.of(2024,
                8, 27)))) { // [2024-07-16,2024-08-27)
            startTime = "2024-7-16";
            endTime = "2024-8-27";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 6, 3)) ||
                openedDate.isAfter(LocalDate.of(2024, 6, 3))) && (openedDate.isBefore(LocalDate.of(2024,
                7, 16)))) { // [2024-06-03,2024-07-16)
            startTime = "2024-6-3";
            endTime = "2024-7-16";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 4, 19)) ||
                openedDate.isAfter(LocalDate.of(2024, 4, 19))) && (openedDate.isBefore(LocalDate.of(2024,
                6, 3)))) { // [2024-04-19,2024-6-3)
            startTime = "2024-4-19";
            endTime = "2024-6-3";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 3, 28)) ||
                openedDate.isAfter(LocalDate.of(2024, 3, 28))) && (openedDate.isBefore(LocalDate.of(2024,
                4, 19)))) { // [2024-03-28,2024-04-19)
            startTime = "2024-3-28";
            endTime = "2024-4-19";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 3, 8)) ||
                openedDate.isAfter(LocalDate.of(2024, 3, 8))) && (openedDate.isBefore(LocalDate.of(2024,
                3, 28)))) { // [2024-03-08,2024-03-28)
            startTime = "2024-3-8";
            endTime = "2024-3-28";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 2, 2)) ||
                openedDate.isAfter(LocalDate.of(2024, 2, 2))) && (openedDate.isBefore(LocalDate.of(2024,
                3, 8)))) { // [2024-02-02,2024-03-08)
            startTime = "2024-2-2";
            endTime = "2024-3-8";
        } else if ((openedDate.isEqual(LocalDate.of(2024, 1, 16)) ||
                openedDate.isAfter(LocalDate.of(2024, 1, 16))) && (openedDate.isBefore(LocalDate.of(2024,
                2, 2)))) { // [2024-01-16,2024-02-02)
            startTime = "2024-1-16";
            endTime = "2024-2-2";
        } else if ((openedDate.isEqual(LocalDate.of(2023, 12, 21)) ||
                openedDate.isAfter(LocalDate.of(2023, 12, 21))) && (openedDate.isBefore(LocalDate.of(2024,
                1, 16)))) { // [2023-12-21,2024-01-16)
            startTime = "2023-12-21";
            endTime = "2024-1-16";
        }
        // Both keys are set on every path, so the callers' String.valueOf never meets a missing
        // key and never yields "null".
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        return map;
    }

}

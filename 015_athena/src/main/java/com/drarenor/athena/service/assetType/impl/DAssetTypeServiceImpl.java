/*
 * Manages design-time asset types stored through DAssetTypeMongoDao: paging, lookups by id or type
 * code, registration and publishing. Registration rejects a name used by another type code and,
 * for a new record, a code already taken. It then either inserts a draft or merges the non-null
 * request fields into the stored record. Publishing sets the stored record online, saves it to
 * both the design and the runtime DAO, and then publishes an UPDATE AssetTypeEvent. The three
 * collaborators come in through the Lombok-generated constructor.
 */
package com.drarenor.athena.service.assetType.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.constants.enums.assembly.OnlineState;
import com.drarenor.athena.dao.mongodao.assetType.DAssetTypeMongoDao;
import com.drarenor.athena.dao.mongodao.assetType.RAssetTypeMongoDao;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;
import com.drarenor.athena.dto.assetType.AssetTypeListConditionReqDto;
import com.drarenor.athena.dto.assetType.AssetTypeListResDto;
import com.drarenor.athena.dto.assetType.AssetTypeReqDto;
import com.drarenor.athena.event.AssetTypeEvent;
import com.drarenor.athena.event.EventOperation;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;
import com.drarenor.athena.service.assetType.DAssetTypeService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * 设计时资产类型：保存为草稿，发布时写入运行区并通知数据采集任务
 */
@Service
@RequiredArgsConstructor
public class DAssetTypeServiceImpl implements DAssetTypeService {

    private final DAssetTypeMongoDao assetTypeMongoDao;
    private final RAssetTypeMongoDao rAssetTypeMongoDao;
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Pagination<AssetTypeListResDto> getAssetTypeList(PageReqCondition<AssetTypeListConditionReqDto> pageReqCondition) {
        // Each stored type is copied field by field into the response DTO, and the total comes
        // from a separate count with the same condition.
        List<AssetTypeListResDto> records = assetTypeMongoDao.getAssetTypeList(pageReqCondition).stream()
                .map(assetType -> BeanUtil.copyProperties(assetType, AssetTypeListResDto.class))
                .collect(Collectors.toList());
        return Pagination.buildPagination(pageReqCondition, records, assetTypeMongoDao.countAssetTypeList(pageReqCondition));
    }

    @Override
    public List<AssetType> findByIds(List<String> objIds) {
        return assetTypeMongoDao.selectByIdsChunk(objIds);
    }

    @Override
    public List<AssetTypeBaseDTO> findBaseListById(List<String> objIds) {
        return findByIds(objIds).stream()
                .map(assetType -> BeanUtil.copyProperties(assetType, AssetTypeBaseDTO.class))
                .collect(Collectors.toList());
    }

    @Override
    public String findIdByKey(String type) {
        AssetType assetType = assetTypeMongoDao.selectByType(type);
        // Returns null when no asset type has this code.
        return assetType == null ? null : assetType.getObjId();
    }

    @Override
    public Map<String, String> findTypeIdMapByKeyList(List<String> types) {
        // When a type code comes back more than once, the first object id is kept; without this
        // merge function toMap would throw on the duplicate key.
        return assetTypeMongoDao.selectKeyByTypes(types).stream()
                .collect(Collectors.toMap(AssetType::getType, AssetType::getObjId, (a, b) -> a));
    }

    @Override
    public void registerAssetTypeWithCheck(AssetTypeReqDto reqDto) {
        // Names are checked only against other type codes, so saving a type again under its own
        // name passes.
        if (assetTypeMongoDao.checkExistByNameExcludeType(reqDto.getName(), reqDto.getType()) > 0) {
            throw new BusinessException("资产类型名称已存在: " + reqDto.getName());
        }
        // A request with no objId, or one whose objId is not stored, takes the insert path.
        AssetType assetType = reqDto.getObjId() == null ? null : assetTypeMongoDao.selectById(reqDto.getObjId());
        if (assetType == null) {
            if (assetTypeMongoDao.checkExistByType(reqDto.getType()) > 0) {
                throw new BusinessException("资产类型编码已存在: " + reqDto.getType());
            }
            // The objId is cleared so the insert assigns a fresh one, and a new type starts as
            // Draft whatever status the request carries.
            assetType = BeanUtil.copyProperties(reqDto, AssetType.class);
            assetType.setObjId(null);
            assetType.setStatus(OnlineState.Draft.getCode());
            assetTypeMongoDao.insert(assetType);
        } else {
            // Only non-null request fields overwrite the stored document, and the type-code check
            // above is not repeated on this path.
            BeanUtil.copyProperties(reqDto, assetType, CopyOptions.create().ignoreNullValue());
            assetTypeMongoDao.save(assetType);
        }
        // Writing the id back lets the caller read the id of the inserted or updated record from
        // its own request.
        reqDto.setObjId(assetType.getObjId());
    }

    @Override
    public void assetTypePublish(String objId) {
        AssetType assetType = assetTypeMongoDao.selectById(objId);
        if (assetType == null) {
            throw new BusinessException("资产类型不存在: " + objId);
        }
        // The same object, now Online, is saved to the design store and then to the runtime store,
        // so both copies share the objId. The event goes out only after both saves.
        assetType.setStatus(OnlineState.Online.getCode());
        assetTypeMongoDao.save(assetType);
        rAssetTypeMongoDao.save(assetType);
        eventPublisher.publishEvent(new AssetTypeEvent(assetType, EventOperation.UPDATE));
    }
}

/*
 * Converts received-message data between transport DTOs and the ReceiveMessage entity. One path
 * copies same-named fields from the callback DTO, one builds the entity from the first body of an
 * agora payload, and a list path maps entities back to DTOs. The timestamp is text in the DTOs and
 * a long in the entity.
 */
package com.drarenor.athena.ania.interfaces.assembler;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.agora.ReceiveMessageDTO;
import com.drarenor.athena.ania.entity.agora.ReceiveMessage;
import com.drarenor.athena.ania.interfaces.assembler.dto.ReceiveMessageDto;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;

/**
 * 消息转换器
 *
 */
public class MessageAssembler {

    /**
     * This shared immutable empty list is returned for null or empty input, so callers must not
     * add to it.
     */
    private static final List<ReceiveMessageDto> emptyDto = Collections.EMPTY_LIST;

    public static ReceiveMessage messageToDO(ReceiveMessageDto receiveMessageDto) {

        ReceiveMessage receiveMessage = new ReceiveMessage();
        BeanUtils.copyProperties(receiveMessageDto, receiveMessage);
        // Long.parseLong throws NumberFormatException for a null or non-numeric timestamp; "123"
        // becomes 123.
        receiveMessage.setMsgTimestamp(Long.parseLong(receiveMessageDto.getMsgTimestamp()));
        receiveMessage.setTo(receiveMessageDto.getTo());
        return receiveMessage;
    }

    public static List<ReceiveMessageDto> receiveMessageDOsToDto(List<ReceiveMessage> receiveMessageList) {
        if (CollectionUtils.isEmpty(receiveMessageList)) {
            return emptyDto;
        }

        List<ReceiveMessageDto> receiveMessageDtos = new LinkedList<>();

        receiveMessageList.forEach(item -> {
            ReceiveMessageDto receiveMessageDto = new ReceiveMessageDto();
            BeanUtils.copyProperties(item, receiveMessageDto);
            // This reverses the parse in messageToDO: 123 becomes "123".
            receiveMessageDto.setMsgTimestamp(String.valueOf(item.getMsgTimestamp()));
            receiveMessageDtos.add(receiveMessageDto);
        });
        return receiveMessageDtos;
    }

    public static ReceiveMessage messageToDO(ReceiveMessageDTO receiveMessageDto) {

        ReceiveMessage receiveMessage = new ReceiveMessage();
        receiveMessage.setFromAccount(receiveMessageDto.getFrom());
        receiveMessage.setTo(receiveMessageDto.getTo());
        // The event type is fixed to "1", and both the client and server message ids take the
        // single msg_id.
        receiveMessage.setEventType("1");
        receiveMessage.setConvType(receiveMessageDto.getChat_type());
        receiveMessage.setMsgTimestamp(receiveMessageDto.getTimestamp());
        receiveMessage.setMsgidClient(receiveMessageDto.getMsg_id());
        receiveMessage.setMsgidServer(receiveMessageDto.getMsg_id());
        // Only the first body is read; bodies must be non-empty and its type present, or this line
        // throws.
        String msgType = (String) ((Map) receiveMessageDto.getPayload().getBodies().get(0)).get("type");
        receiveMessage.setMsgType(msgType);
        if (msgType.equals("txt")) {
            receiveMessage.setBody((String) ((Map) receiveMessageDto.getPayload().getBodies().get(0)).get("msg"));
        }
        if (msgType.equals("custom")) {
            // customExts is serialized and re-parsed into a list of maps, and only the first
            // entry's msg goes into attach; other types leave body and attach unset.
            List<Map> maps = JSONObject.parseArray(JSONObject.toJSONString(((Map) receiveMessageDto.getPayload().getBodies().get(0)).get("customExts")), Map.class);
            Map map = maps.get(0);
            String msg = MapUtils.getString(map, "msg");
            receiveMessage.setAttach(msg);
        }
        receiveMessage.setExt(JSONObject.toJSONString(receiveMessageDto.getPayload().getExt()));
        return receiveMessage;
    }
}

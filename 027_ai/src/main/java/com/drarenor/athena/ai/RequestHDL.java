/*
 * Sends AI requests through a produce and consume pair linked by a random task ID. Each public
 * method checks the topic, and for chat and embedding also the method or model, returning codes -1
 * to -3 on bad input. It then fills an RHData envelope, serializes it to JSON, and hands it to a
 * background thread that pauses 300 ms before calling Producer.produce. Meanwhile the calling
 * thread goes straight into Consumer.consume with the same task ID, user, timeout and topic
 * quantity, and wraps what it returns. An exception on the calling thread becomes code -4 carrying
 * the exception message.
 */
package com.drarenor.athena.ai;

import com.drarenor.athena.ai.enums.CacData;
import com.drarenor.athena.ai.enums.ChatGPTData;
import com.drarenor.athena.ai.enums.GPTData;
import com.drarenor.athena.ai.enums.GPTEmbeddingData;
import com.drarenor.athena.ai.enums.MLOPS_ADData;
import com.drarenor.athena.ai.enums.OCR_CarData;
import com.drarenor.athena.ai.enums.RHData;
import com.drarenor.athena.ai.enums.RHResult;
import com.drarenor.athena.ai.utilities.utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public class RequestHDL {
    /**
     * Sleeps for the given milliseconds; if interrupted, it restores the thread's interrupt flag
     * and returns early instead of throwing.
     */
    private void wait(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Shared by both requestChatGPT overloads; checks run in the order topic, method, model, so
     * the first failing check decides the code.
     */
    public RHResult toChatGPT(String url, String topic, String method, String model, String auth_user, Object data, int timeout, int topicqty) {
        ArrayList<String> TimeDiff = new ArrayList<>();
        RHResult result;
        try {
            if (!"AI".equals(topic)) {
                result = utility.genResult(-1, "topic 錯誤", "");
            } else if (!Arrays.asList("GPT3", "ChatGPT", "ChatGPTV2", "GPT4").contains(method)) {
                result = utility.genResult(-2, "method 錯誤", "");
            } else if (Arrays.asList("GPT3").contains(method) && !Arrays.asList("1", "2").contains(model) || Arrays.asList("ChatGPT", "ChatGPTV2", "GPT4").contains(method) && !Arrays.asList("1").contains(model)) {
                result = utility.genResult(-3, "model 錯誤", "");
            } else {
                // The same UUID goes into the envelope and into Consumer.consume, so both sides
                // use one ID.
                String mTask_ID = UUID.randomUUID().toString();
                RHData mValue = new RHData();
                mValue.AI = method;
                mValue.Model = model;
                mValue.Athena_ID = auth_user;
                mValue.Task_ID = mTask_ID;
                // A literal "12" followed by the timestamp to seven decimals; a value of 3.5 would
                // become "123.5000000".
                mValue.Timestamp = String.format("12%.7f", utility.getCurrentTimeStamp());
                // MD5 of a fixed prefix plus today's date as yyyyMMdd in the JVM default time
                // zone, so the token changes at local midnight.
                mValue.Token = utility.getMD5Str("DRARENOR" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
                mValue.Data = data;
                mValue.Order = "1";
                mValue.TimeDiff = TimeDiff;
                // Serialized before the thread starts, so the lambda captures only an immutable
                // string.
                String mValueJson = utility.ObjToJson(mValue);
                // Publishing is delayed 300 ms on its own thread while this thread enters
                // Consumer.consume at once; any exception there is discarded, so a failed send
                // shows only through what consume returns.
                new Thread(() -> {
                    try {
                        wait(300);
                        Producer.produce(url, topic, mValueJson);
                    } catch (Exception ignored) {
                    }
                }).start();
                // Consume runs on the calling thread with the same task ID, and the
                // single-argument genResult wraps its return value.
                result = utility.genResult(Consumer.consume(url, auth_user, mTask_ID, timeout, topicqty));
            }
        } catch (Exception e) {
            // Exceptions from validation, serialization or consume end up here as -4; the message
            // may be null.
            result = utility.genResult(-4, e.getMessage(), "");
        }
        return result;
    }
    
    /**
     * Prompt-style payload, forwarded unchanged.
     */
    public RHResult requestChatGPT(String url, String topic, String method, String model, String auth_user, GPTData data, int timeout, int topicqty) {
        return toChatGPT(url, topic, method, model, auth_user, data, timeout, topicqty);
    }
    
    /**
     * Message-list payload, forwarded unchanged.
     */
    public RHResult requestChatGPT(String url, String topic, String method, String model, String auth_user, ChatGPTData data, int timeout, int topicqty) {
        return toChatGPT(url, topic, method, model, auth_user, data, timeout, topicqty);
    }
    
    /**
     * Same flow as toChatGPT, but AI is fixed to "Embedding" and there is no method check, so
     * validation can only produce codes -1 and -3.
     */
    public RHResult requestEmbedding(String url, String topic, String model, String auth_user, GPTEmbeddingData data, int timeout, int topicqty) {
        ArrayList<String> TimeDiff = new ArrayList<>();
        RHResult result;
        try {
            if (!"AI".equals(topic)) {
                result = utility.genResult(-1, "topic 錯誤", "");
            } else if (!Arrays.asList("1").contains(model)) {
                result = utility.genResult(-3, "model 錯誤", "");
            } else {
                String mTask_ID = UUID.randomUUID().toString();
                RHData mValue = new RHData();
                mValue.AI = "Embedding";
                mValue.Model = model;
                mValue.Athena_ID = auth_user;
                mValue.Task_ID = mTask_ID;
                mValue.Timestamp = String.format("12%.7f", utility.getCurrentTimeStamp());
                mValue.Token = utility.getMD5Str("DRARENOR" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
                mValue.Data = data;
                mValue.Order = "1";
                mValue.TimeDiff = TimeDiff;
                String mValueJson = utility.ObjToJson(mValue);
                new Thread(() -> {
                    try {
                        wait(300);
                        Producer.produce(url, topic, mValueJson);
                    } catch (Exception ignored) {
                    }
                }).start();
                result = utility.genResult(Consumer.consume(url, auth_user, mTask_ID, timeout, topicqty));
            }
        } catch (Exception e) {
            result = utility.genResult(-4, e.getMessage(), "");
        }
        return result;
    }

    
    /**
     * Accepts topic "AI" or "AI_Topic" and does not check the model, so any value, null included,
     * reaches the envelope.
     */
    public RHResult requestMLOPS_AD(String url, String topic, String model, String auth_user, MLOPS_ADData data, int timeout, int topicqty) {
        ArrayList<String> TimeDiff = new ArrayList<>();
        RHResult result;
        try {
            if (!Arrays.asList("AI", "AI_Topic").contains(topic)) {
                result = utility.genResult(-1, "topic 錯誤", "");
            } else {
                String mTask_ID = UUID.randomUUID().toString();
                RHData mADValue = new RHData();
                mADValue.AI = "MLOps_AD";
                mADValue.Model = model;
                mADValue.Athena_ID = auth_user;
                mADValue.Task_ID = mTask_ID;
                mADValue.Timestamp = String.format("12%.7f", utility.getCurrentTimeStamp());
                mADValue.Token = utility.getMD5Str("DRARENOR" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
                mADValue.Data = data;
                mADValue.Order = "1";
                mADValue.TimeDiff = TimeDiff;
                String mADVJson = utility.ObjToJson(mADValue);
                new Thread(() -> {
                    try {
                        wait(300);
                        Producer.produce(url, topic, mADVJson);
                    } catch (Exception ignored) {
                    }
                }).start();
                result = utility.genResult(Consumer.consume(url, auth_user, mTask_ID, timeout, topicqty));
            }
        } catch (Exception e) {
            result = utility.genResult(-4, e.getMessage(), "");
        }
        return result;
    }

    /**
     * The only request method that fills CacData; like requestMLOPS_AD, it accepts "AI" or
     * "AI_Topic" and skips model checks.
     */
    public RHResult requestOCR_CAR(String url, String topic, String model, String auth_user, OCR_CarData data, CacData cac_data, int timeout, int topicqty) {
        ArrayList<String> TimeDiff = new ArrayList<>();
        RHResult result;
        try {
            if (!Arrays.asList("AI", "AI_Topic").contains(topic)) {
                result = utility.genResult(-1, "topic 錯誤", "");
            } else {
                String mTask_ID = UUID.randomUUID().toString();
                RHData mOCRValue = new RHData();
                mOCRValue.AI = "OCR_Car";
                mOCRValue.Model = model;
                mOCRValue.Athena_ID = auth_user;
                mOCRValue.Task_ID = mTask_ID;
                mOCRValue.Timestamp = String.format("12%.7f", utility.getCurrentTimeStamp());
                mOCRValue.Token = utility.getMD5Str("DRARENOR" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
                mOCRValue.Data = data;
                mOCRValue.CacData = cac_data;
                mOCRValue.Order = "1";
                mOCRValue.TimeDiff = TimeDiff;
                String mOCRValueJson = utility.ObjToJson(mOCRValue);
                new Thread(() -> {
                    try {
                        wait(300);
                        Producer.produce(url, topic, mOCRValueJson);
                    } catch (Exception ignored) {
                    }
                }).start();
                result = utility.genResult(Consumer.consume(url, auth_user, mTask_ID, timeout, topicqty));
            }
        } catch (Exception e) {
            result = utility.genResult(-4, e.getMessage(), "");
        }
        return result;
    }
}

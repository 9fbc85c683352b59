/*
 * Rebuilds a history log that may arrive over several reply frames, then decodes it into events.
 * parseFirstReport must run first: it checks the header, picks the record layout from the COPI id,
 * sizes dataBlock and copies the first payload. parseNextReport appends later payloads at pos
 * until the block is full. Both methods return 0 on success and 91 on a rejected frame.
 */
package brasanex.copi.parser;

import static brasanex.copi.CopiId.COPI_ID_READ_HISTORY;
import static brasanex.copi.CopiId.COPI_ID_READ_HISTORY_FAILURE;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import brasanex.copi.model.CopiHistoryEvent;

/**
 * 日志解析
 */
@Data
public class HistoryLogParser {
    /**
     * True when the first frame carries the failure-log id, which selects 8-byte records instead
     * of 7-byte ones.
     */
    private boolean isFailureLog = false;

    private int numOfLogs;

    private List<CopiHistoryEvent> eventList = new ArrayList<>();

    private byte[] dataBlock;

    /**
     * Next write index in dataBlock, advanced by each accepted payload.
     */
    private int pos = 0;

    /**
     * Set when the declared total exceeds 248 bytes, so decoding waits for further frames.
     */
    private boolean hasRemaining = false;

    /**
     * 解析首次回复日志的报文
     */
    public int parseFirstReport(byte[] hisLog) {
        int error = 0;
        while (true) {
            if (hisLog.length < 9) {
                error = 91;
                break;
            }
            //COPI 命令头
            if ((hisLog[0] & 0xff) != 255 || hisLog[1] != 1 || hisLog[2] != 1) {
                error = 91;
                break;
            }
            int copiId = (hisLog[4] & 0xFF) + ((hisLog[5] & 0xFF) << 8);
            if (copiId == COPI_ID_READ_HISTORY_FAILURE) {
                isFailureLog = true;
            } else if (copiId != COPI_ID_READ_HISTORY) {
                error = 91;
                break;
            }
            // Bytes 7-8 hold the total log length, little-endian; zero returns success with no
            // events.
            int len = (hisLog[7] & 0xFF) + ((hisLog[8] & 0xFF) << 8);
            if (len == 0) {
                error = 0;
                break;
            }
            dataBlock = new byte[len];
            if (isFailureLog) {
                // Any remainder shorter than one record is ignored, so len 250 gives 35 normal
                // records.
                numOfLogs = len / 8;
            } else {
                numOfLogs = len / 7;
            }
            // Byte 3 minus 5 is the payload length starting at index 9, so 12 copies 7 bytes; the
            // guard rejects counts that would read past the frame or overflow dataBlock.
            int dataLen = (hisLog[3] & 0xFF);
            if (dataLen < 5 || dataLen - 5 > hisLog.length - 9 || dataLen - 5 > dataBlock.length) {
                error = 91;
                break;
            }
            System.arraycopy(hisLog, 9, dataBlock, 0, dataLen - 5);
            pos += dataLen - 5;
            if (len > 248) {
                hasRemaining = true;
            }
            if (!hasRemaining) {
                parseEvent();
            }
            error = 0;
            break;
        }
        return error;
    }

    /**
     * 解析后续递增回复日志的报文
     */
    public int parseNextReport(byte[] hisLog) {
        int error = 0;
        while (true) {
            if (hisLog.length < 4 || dataBlock == null) {
                error = 91;
                break;
            }
            if ((hisLog[0] & 0xff) != 255 || hisLog[1] != 1 || hisLog[2] != 1) {
                error = 91;
                break;
            }
            // Continuation frames have a four-byte header, with byte 3 as the payload length.
            int dataLen = (hisLog[3] & 0xFF);
            if (dataLen > hisLog.length - 4 || pos < 0 || dataLen > dataBlock.length - pos) {
                error = 91;
                break;
            }
            System.arraycopy(hisLog, 4, dataBlock, pos, dataLen);
            pos += dataLen;
            // Decoding waits until the gathered bytes reach the declared total.
            if (pos >= dataBlock.length) {
                hasRemaining = false;
                parseEvent();
            }
            error = 0;
            break;
        }
        return error;
    }

    /**
     * Walks numOfLogs fixed-size records; failure records hold code, value and time, and normal
     * ones hold time, code and a one-byte value, all little-endian.
     */
    private void parseEvent() {
        int lenPer = 7;
        if (isFailureLog) {
            lenPer = 8;
        }
        int offset = 0;
        for (int i = 0; i < numOfLogs; i++) {
            CopiHistoryEvent event = new CopiHistoryEvent();
            if (isFailureLog) {
                event.setCode((dataBlock[offset] & 0xFF) + ((dataBlock[offset + 1] & 0xFF) << 8));
                event.setValue((dataBlock[offset + 2] & 0xFF) + ((dataBlock[offset + 3] & 0xFF) << 8));
                // Widening the top byte to long keeps the time unsigned: bytes 0,0,0,0xFF give
                // 4278190080.
                long time = (dataBlock[offset + 4] & 0xFF)
                        + ((dataBlock[offset + 5] & 0xFF) << 8)
                        + ((dataBlock[offset + 6] & 0xFF) << 16)
                        + ((long) (dataBlock[offset + 7] & 0xFF) << 24);
                event.setTime(time);
            } else {
                long time = (dataBlock[offset] & 0xFF)
                        + ((dataBlock[offset + 1] & 0xFF) << 8)
                        + ((dataBlock[offset + 2] & 0xFF) << 16)
                        + ((long) (dataBlock[offset + 3] & 0xFF) << 24);
                event.setTime(time);
                event.setCode((dataBlock[offset + 4] & 0xFF) + ((dataBlock[offset + 5] & 0xFF) << 8));
                event.setValue((dataBlock[offset + 6] & 0xFF));
            }
            offset += lenPer;
            eventList.add(event);
        }
    }
}

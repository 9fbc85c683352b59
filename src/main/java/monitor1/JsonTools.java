package monitor1;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONUtil;

import data.ConnectStringData;

/**
 * JSON file helpers of the Service Tool.
 */
public class JsonTools {

    private JsonTools() {
    }

    /**
     * Reads {"sn": ..., "id": ..., "connectionString": ...} from the file. Keys that are missing
     * stay null.
     * @throws IOException when the file cannot be read or holds no JSON object
     */
    public static ConnectStringData readJsonConnectStringFromFile(String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.isFile()) {
            throw new IOException("File not found: " + fileName);
        }
        String content = FileUtil.readString(file, StandardCharsets.UTF_8);
        if (!JSONUtil.isTypeJSONObject(content)) {
            throw new IOException("No JSON object in " + fileName);
        }
        return JSONUtil.toBean(content, ConnectStringData.class);
    }
}

package data;

import lombok.Data;

/**
 * IoT connect data imported from a .json file: the serial number, the device id (UUID) and the
 * RSA-encrypted connection string.
 */
@Data
public class ConnectStringData {

    private String sn;

    private String id;

    private String connectionString;
}

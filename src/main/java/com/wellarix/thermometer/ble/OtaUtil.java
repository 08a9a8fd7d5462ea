/*
 * Holds the constants for firmware updates over BLE (GATT service and characteristic UUID strings,
 * command bytes, packet and block sizes, action and extra name strings, and the image path) and
 * reads an image file into memory. readFileBytes is the only logic. It loads the whole file and
 * returns its bytes, or null when the path is null, the file is missing or reading fails.
 */
package com.wellarix.thermometer.ble;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OtaUtil {

    public static final String OTA_SERVICE_UUID = "e9ef3514-5993-43bc-86c7-6b114cb061ee";
    public static final String OTA_CONTROL_UUID = "8082caa8-41a6-4021-91c6-56f9b954cc34";
    public static final String OTA_DATA_UUID = "724249f0-5ec3-4b5f-8804-42345af08651";
    public static final String OTA_NOTIFY_UUID = "6c53db25-47a1-45fe-a022-7c92fb334fd4";
    public static final String OTA_VERSION_UUID = "9d84b9a3-000c-49d8-9183-855b673fda31";

    public static final String OTA_STATUS_UUID = "457871e8-d516-4ca1-9116-57d0b17b9cb2";
    public static final String OTA_CONFIG_UUID = "5f78df94-798c-46f5-990a-b3eb6a065c88";


    public static final byte CMD_START = (byte) 0x00;
    public static final byte CMD_DATA = (byte) 0x03;
    public static final byte CMD_END = (byte) 0x06;
    public static final byte CMD_RESULT = (byte) 0x05;

    /**
     * PACKET_SIZE is also the chunk size that readFileBytes reads with.
     */
    public static final int PACKET_SIZE = 20;
    public static final int BLOCK_SIZE = 240;

    public static final String ACTION_OTA_REQUEST = "com.wellarix.smartpregnancy.ACTION_OTA_REQUEST";
    public static final String EXTRA_DEVICE_IMG_V = "com.wellarix.smartpregnancy.DEVICE_IMG_V";
    public static final String EXTRA_DEVICE_V = "com.wellarix.smartpregnancy.DEVICE_V";

    public static final String ACTION_OTA_START = "com.wellarix.smartpregnancy.ACTION_OTA_START";
    public static final String ACTION_OTA_RSSI_ENOUGH = "com.wellarix.smartpregnancy.ACTION_OTA_RSSI_ENOUGH";
    public static final String ACTION_OTA_ERROR = "com.wellarix.smartpregnancy.ACTION_OTA_ERROR";
    public static final String ACTION_OTA_LOW_RSSI = "com.wellarix.smartpregnancy.ACTION_OTA_LOW_RSSI";
    public static final String ACTION_OTA_SUCCEED = "com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED";
    public static final String ACTION_OTA_SUCCEED_SYNC_FAILED = "com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED_SYNC_FAILED";
    public static final String ACTION_RESTART_DEVICE = "com.wellarix.smartpregnancy.ACTION_RESTART_DEVICE";

    public static final String OTA_IMAGE_PATH = "azs/ota/iSarah.img";

    /**
     * read img file
     */
    public static byte[] readFileBytes(String path) {
        byte[] bufs = new byte[PACKET_SIZE];
        byte[] retBytes = null;
        File file = null;
        if (path == null)
            return null;

        file = new File(path);
        // A missing file prints a message and returns null instead of throwing.
        if (!file.exists()) {
            System.out.println("file not exist...");
            return retBytes;
        }
        try (BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(PACKET_SIZE);
            System.out.println("Available bytes:" + bis.available());
            int len = 0;
            // reading
            while ((len = bis.read(bufs)) != -1) {
                out.write(bufs, 0, len);
            }
            bis.close();
            return out.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retBytes;
    }

}

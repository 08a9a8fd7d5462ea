/*
 * Stand-in for the BLE thermometer, for Robolectric tests. It plays the device's GATT side through Robolectric's
 * Bluetooth shadows and answers the app's frames by the protocol the app's code defines (ble/DataSyncManager,
 * BleHistoryDataUtil, BleDataParser, BleOtaUpdater): data service with 34E1 (write) and 34E2 (notify + 2902), and
 * the six SUOTA characteristics. Each checksummed command frame [cmd][len][payload][cs] written to 34E1 is answered
 * on 34E2 with [cmd][len][payload LE][cs] (checksum from utils/ChecksumUtils): 00..08 device info, 0B battery,
 * 09 realtime temperature, 30/33 T1/sleep header, 10/13 the next part as [FF][sn][9 samples] frames ending in 5A A5,
 * 45 set clock. Samples, firmware version, battery and realtime temperature come from the test. Writes are
 * acknowledged and answered later on the main looper, as a real link does; a disconnect callback is not delivered
 * to a client that closed. OTA: counts the PATCH_DATA bytes and answers MEM_INFO reads with that length (4 bytes LE).
 */
package com.wellarix.thermometer.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.wellarix.thermometer.utils.ChecksumUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class FakeThermometer {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    public final BluetoothDevice device;
    public float firmware = 53f;
    public int battery = 80;
    public double realtime = 36.5;
    /** Samples: temperatures (°C) and move counts; the time of sample n is start + (n + 1) × interval seconds. */
    public double[] temps = {};
    public int[] moves = {};
    public long start;
    public int interval = 60;
    /** Notifications still to send; at 0 the device stops answering. */
    public int framesLeft = Integer.MAX_VALUE;
    /** Added to the length MEM_INFO reports. */
    public int lengthError;
    public int otaBytes;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService data = new BluetoothGattService(uuid("000034e0" + BASE), 0);
    private final BluetoothGattService ota = new BluetoothGattService(uuid("0000fef5" + BASE), 0);
    private final BluetoothGattCharacteristic notify, memInfo;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int part;

    public FakeThermometer(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        add(data, "000034e1" + BASE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        notify = add(data, "000034e2" + BASE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(ota, "8082caa8-41a6-4021-91c6-56f9b954cc34", BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(ota, "724249f0-5ec3-4b5f-8804-42345af08651", BluetoothGattCharacteristic.PROPERTY_WRITE);
        memInfo = add(ota, "6c53db25-47a1-45fe-a022-7c92fb334fd4", BluetoothGattCharacteristic.PROPERTY_READ);
        add(ota, "9d84b9a3-000c-49d8-9183-855b673fda31", BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(ota, "457871e8-d516-4ca1-9116-57d0b17b9cb2", BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(ota, "5f78df94-798c-46f5-990a-b3eb6a065c88", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        memInfo.setValue(le(0, 4));
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(data);
            shadowOf(g).addDiscoverableService(ota);
            gatt = g;
            app = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(new Link(app));
        });
    }

    /** Shows the device to every running LE scan. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -50, new byte[]{2, 1, 6});
        }
    }

    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == 2) to.onConnectionStateChange(g, status, state);
            else main.post(() -> { if (!shadowOf(g).isClosed()) to.onConnectionStateChange(g, status, state); });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) { to.onServicesDiscovered(g, status); }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { to.onReadRemoteRssi(g, rssi, status); }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            to.onCharacteristicRead(g, c, v, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            main.post(() -> {
                to.onCharacteristicWrite(g, c, status);
                if (c.getUuid().toString().startsWith("000034e1")) answer(v);
                else if (c.getUuid().toString().startsWith("457871e8")) memInfo.setValue(le((otaBytes += v.length) + lengthError, 4));
            });
        }
    }

    private void answer(byte[] f) {
        if (f.length < 3 || f[1] != f.length - 2 || ChecksumUtils.checksum(f, 0, f.length - 1) != f[f.length - 1]) return;
        int cmd = f[0] & 0xFF;
        switch (cmd) {
            case 0x00: send(cmd, le(0x20170001L, 4)); break;                                   // SN
            case 0x01: send(cmd, ByteBuffer.allocate(4).putFloat(firmware).array()); break;    // read unreversed
            case 0x02: case 0x04: send(cmd, le(1, 1)); break;                                  // hw version, state
            case 0x03: send(cmd, le(0x20170301L, 4)); break;                                   // manufacture date
            case 0x05: send(cmd, le(System.currentTimeMillis() / 1000, 4)); break;            // clock
            case 0x06: case 0x0C: case 0x0D: case 0x0E: send(cmd, le(interval, 2)); break;     // T1, T2, sleep, step intervals
            case 0x07: case 0x08: send(cmd, le(3700, 2)); break;                                // calibration points
            case 0x09: send(cmd, le(Math.round(realtime * 100), 2)); break;
            case 0x0B: send(cmd, le(battery, 1)); break;
            case 0x30: case 0x33:
                part = 0;
                send(cmd, cat(le(start, 4), le(interval, 2), le(temps.length, 4)));
                break;
            case 0x10: case 0x13: sendPart(cmd == 0x13); break;
            case 0x45: send(cmd, le(1, 1)); break;
            default: break;
        }
    }

    /** The next part of the T1 (or sleep) samples: up to 223 samples in 25 frames, with 5A A5 after the last. */
    private void sendPart(boolean sleep) {
        byte[] slots = new byte[25 * 18];
        int k = 0, from = part++ * 223, end = Math.min(temps.length, part * 223);
        for (int i = from; i < end; i++, k += 2) {
            int t = (int) Math.round(temps[i] * 100);
            int s = sleep ? moves[i] : firmware >= 52.8f ? (t - 500) | (moves[i] / 2) << 12 : t;
            slots[k] = (byte) s;
            slots[k + 1] = (byte) (s >> 8);
        }
        slots[k] = 0x5A;
        slots[k + 1] = (byte) 0xA5;
        for (int sn = 1; sn <= k / 18 + 1; sn++) {
            byte[] frame = new byte[20];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) sn;
            System.arraycopy(slots, (sn - 1) * 18, frame, 2, 18);
            post(frame);
        }
    }

    private void send(int cmd, byte[] payload) {
        byte[] f = cat(new byte[]{(byte) cmd, (byte) (payload.length + 1)}, payload, new byte[1]);
        f[f.length - 1] = ChecksumUtils.checksum(f, 0, f.length - 1);
        post(f);
    }

    private void post(byte[] frame) {
        if (framesLeft-- <= 0) return;
        BluetoothGatt g = gatt;
        main.post(() -> {
            notify.setValue(frame);
            app.onCharacteristicChanged(g, notify);
        });
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService s, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(uuid), properties, 0x11);
        if (properties == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
            c.addDescriptor(new BluetoothGattDescriptor(uuid("00002902" + BASE), 0x11));
        }
        s.addCharacteristic(c);
        return c;
    }

    private static byte[] le(long value, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    private static byte[] cat(byte[]... parts) {
        ByteBuffer b = ByteBuffer.allocate(64);
        for (byte[] p : parts) b.put(p);
        return java.util.Arrays.copyOf(b.array(), b.position());
    }

    private static UUID uuid(String s) {
        return UUID.fromString(s);
    }
}

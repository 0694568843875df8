/* Stand-in for the NOC teaching board, a device (test code on Robolectric's Bluetooth shadows); see the class comment. */
package com.selvovia.iot_innovation_2.board;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for the NOC teaching board, a Bluetooth LE device (own code, built on Robolectric's
 * Bluetooth shadows). It shows up in an LE scan under its name, accepts the GATT connection with
 * service 0000ffe0-… holding one characteristic, and answers the frames
 * {@code FF DD type payload… check FF EE} (check = type XOR every payload byte) from its own state:
 * the sensors it is given, the config and program written to it. It sends in pieces of at most 20
 * bytes, delivered on the main looper after its radio's delay, and records every frame it receives.
 */
public class NocBoardStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final int PIECE = 20;
    /** What the board's radio takes to deliver a notification, on the main looper's clock (ms). */
    private static final long RADIO_DELAY = 30;

    private static final Charset GB2312 = Charset.forName("GB2312");
    private static int boardCount = 0;

    /** One port of the board: what is plugged in and its current raw value. */
    private static class Sensor {
        final int port;
        final int style;
        final String name;
        int value;

        Sensor(int port, int style, String name, int value) {
            this.port = port;
            this.style = style;
            this.name = name;
            this.value = value;
        }
    }

    private final String name;
    private final String address;
    private final List<Sensor> sensors = new ArrayList<>();
    private final List<byte[]> receivedFrames = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String hardwareVersion = "NOC V1.0";
    private byte[] writtenConfig;       // payload of the last config written (19)
    private byte[] program;             // payload of the last program written (9)
    private byte[] incoming = new byte[0];
    private int pendingPieces;

    private BluetoothDevice device;
    private BluetoothGatt gatt;                         // the app's current connection
    private BluetoothGattCallback appCallback;          // the app's callback on it
    private BluetoothGattCharacteristic notifyCharacteristic;

    public NocBoardStandIn(String name) {
        this.name = name;
        boardCount++;
        this.address = String.format(Locale.US, "A4:C1:38:00:%02X:%02X", boardCount >> 8, boardCount & 0xFF);
    }

    /** Plugs a sensor into a port (style = SensorModel.ENUM_SENSOR_*, name up to 8 GB2312 bytes). */
    public synchronized NocBoardStandIn addSensor(int port, int style, String sensorName, int value) {
        sensors.add(new Sensor(port, style, sensorName, value));
        return this;
    }

    public NocBoardStandIn addSensor(int port, int style, String sensorName) {
        return addSensor(port, style, sensorName, 0);
    }

    /** Sets the raw value the sensor on that port reports (as sent: 235 = 23.5 ℃) and sends a data frame. */
    public void setValue(int port, int value) {
        synchronized (this) {
            for (Sensor s : sensors) {
                if (s.port == port) {
                    s.value = value;
                }
            }
        }
        if (isConnected()) {
            send(16, dataPayload());
        }
    }

    public synchronized int getValue(int port) {
        for (Sensor s : sensors) {
            if (s.port == port) {
                return s.value;
            }
        }
        return 0;
    }

    public NocBoardStandIn setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
        return this;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Switches the host's Bluetooth on and puts the board in range: an LE scan started from now on
     * reports it under its name, and connecting to it reaches this board.
     */
    public NocBoardStandIn putInRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** True while the app holds an open, connected GATT link to the board. */
    public synchronized boolean isConnected() {
        if (gatt == null) {
            return false;
        }
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        return shadowGatt.isConnected() && !shadowGatt.isClosed();
    }

    /** Every whole frame the app has written, in order (copies). */
    public synchronized List<byte[]> getReceivedFrames() {
        List<byte[]> list = new ArrayList<>();
        for (byte[] f : receivedFrames) {
            list.add(f.clone());
        }
        return list;
    }

    /** The type byte of every frame received, in order. */
    public synchronized List<Integer> getReceivedTypes() {
        List<Integer> list = new ArrayList<>();
        for (byte[] f : receivedFrames) {
            list.add(f[2] & 0xFF);
        }
        return list;
    }

    /** The last frame received of that type, or null. */
    public synchronized byte[] lastReceived(int type) {
        for (int i = receivedFrames.size() - 1; i >= 0; i--) {
            if ((receivedFrames.get(i)[2] & 0xFF) == type) {
                return receivedFrames.get(i).clone();
            }
        }
        return null;
    }

    public synchronized void clearReceivedFrames() {
        receivedFrames.clear();
    }

    public synchronized byte[] getWrittenConfig() {
        return writtenConfig;
    }

    public synchronized byte[] getProgram() {
        return program;
    }

    /** True while pieces the board has sent still wait on the main looper. */
    public synchronized boolean isSending() {
        return pendingPieces > 0;
    }

    /** Sends one frame to the app, in pieces of at most 20 bytes. */
    public void send(int type, byte[] payload) {
        byte[] frame = frame(type, payload);
        for (int i = 0; i < frame.length; i += PIECE) {
            notifyRaw(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PIECE)));
        }
    }

    /** Sends these bytes as one notification, as they are. */
    public void notifyRaw(final byte[] piece) {
        synchronized (this) {
            pendingPieces++;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt g;
                BluetoothGattCallback cb;
                synchronized (NocBoardStandIn.this) {
                    pendingPieces--;
                    g = gatt;
                    cb = appCallback;
                }
                if (isConnected()) {
                    notifyCharacteristic.setValue(piece);
                    cb.onCharacteristicChanged(g, notifyCharacteristic, piece);
                }
            }
        }, RADIO_DELAY);
    }

    /** A whole frame: FF DD type payload check FF EE. */
    public static byte[] frame(int type, byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xDD;
        f[2] = (byte) type;
        int check = type;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = payload[i];
            check ^= payload[i];
        }
        f[f.length - 3] = (byte) check;
        f[f.length - 2] = (byte) 0xFF;
        f[f.length - 1] = (byte) 0xEE;
        return f;
    }

    /** The payload of a whole frame. */
    public static byte[] payload(byte[] frame) {
        return Arrays.copyOfRange(frame, 3, frame.length - 3);
    }

    /** Config records: port, style, 8-byte GB2312 name padded with zeros. */
    public synchronized byte[] configPayload() {
        if (writtenConfig != null) {
            return writtenConfig.clone();
        }
        byte[] records = new byte[sensors.size() * 10];
        int index = 0;
        for (Sensor s : sensors) {
            records[index] = (byte) s.port;
            records[index + 1] = (byte) s.style;
            byte[] nameBytes = s.name.getBytes(GB2312);
            System.arraycopy(nameBytes, 0, records, index + 2, Math.min(8, nameBytes.length));
            index += 10;
        }
        return records;
    }

    /**
     * Data records: port, style, value; the value is sign byte + 1 byte for motors (16), 4 bytes for
     * RFID (24), none for voice broadcast (21) and OLED (26), else 2 bytes, high byte first.
     */
    public synchronized byte[] dataPayload() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Sensor s : sensors) {
            if (s.style == 21 || s.style == 26) {
                continue;
            }
            out.write(s.port);
            out.write(s.style);
            switch (s.style) {
                case 16:
                    out.write(s.value < 0 ? 1 : 0);
                    out.write(Math.abs(s.value));
                    break;
                case 24:
                    out.write(s.value >> 24);
                    out.write(s.value >> 16);
                    out.write(s.value >> 8);
                    out.write(s.value);
                    break;
                default:
                    out.write(s.value >> 8);
                    out.write(s.value);
                    break;
            }
        }
        return out.toByteArray();
    }

    // A new GATT connection from the app: the board offers its service and accepts the link.
    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int properties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID, properties, permissions);
        service.addCharacteristic(characteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);

        synchronized (this) {
            gatt = newGatt;
            appCallback = shadowGatt.getGattCallback();
            // the board's own copy for notifications, so that they do not race the app's writes
            notifyCharacteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID, properties, permissions);
            incoming = new byte[0];
        }
        shadowGatt.setGattCallback(new Link(appCallback));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                shadowGatt.notifyConnection(address);
            }
        });
    }

    // Bytes written by the app: gathered into whole frames, each recorded and answered.
    private void received(byte[] piece) {
        if (piece == null || piece.length == 0) {
            return;
        }
        byte[] frame = null;
        synchronized (this) {
            byte[] joined = Arrays.copyOf(incoming, incoming.length + piece.length);
            System.arraycopy(piece, 0, joined, incoming.length, piece.length);
            incoming = joined;
            if (incoming.length >= 2 && (incoming[0] != (byte) 0xFF || incoming[1] != (byte) 0xDD)) {
                incoming = new byte[0];
                return;
            }
            int n = incoming.length;
            if (n >= 6 && incoming[n - 2] == (byte) 0xFF && incoming[n - 1] == (byte) 0xEE) {
                int check = incoming[2];
                for (int i = 3; i < n - 3; i++) {
                    check ^= incoming[i];
                }
                if ((byte) check == incoming[n - 3]) {
                    frame = incoming;
                    incoming = new byte[0];
                    receivedFrames.add(frame);
                }
            }
        }
        if (frame != null) {
            answer(frame[2] & 0xFF, payload(frame));
        }
    }

    private void answer(int type, byte[] payload) {
        switch (type) {
            case 5:     // get config
                send(19, configPayload());
                break;
            case 19:    // write config
                synchronized (this) {
                    writtenConfig = payload;
                }
                send(19, configPayload());
                break;
            case 7:     // read data
                send(16, dataPayload());
                break;
            case 9:     // program
                synchronized (this) {
                    program = payload;
                }
                send(22, null);
                break;
            case 48:
                send(49, null);
                break;
            case 50:
                send(51, null);
                break;
            case 64:
                send(65, null);
                break;
            case 66:
                send(67, null);
                break;
            default:
                break;
        }
    }

    // The app turns notifications on as it looks the services over; then the board says who it is.
    private void servicesLookedOver() {
        send(21, hardwareVersion.getBytes(GB2312));
    }

    /** Passes GATT events on to the app's callback, and hands the app's writes to the board. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                servicesLookedOver();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            received(characteristic.getValue());
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }
    }
}

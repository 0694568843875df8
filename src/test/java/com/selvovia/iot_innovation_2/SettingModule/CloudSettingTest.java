package com.selvovia.iot_innovation_2.SettingModule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.BoardTestSupport;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.SensorModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalValue.GlobalValue;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SettingModule.CloudSettingPage.Controller.CloudSettingPageActivity;
import com.selvovia.iot_innovation_2.board.NocBoardStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingTest {

    private Process broker;

    // the cloud: Debian's mosquitto on 127.0.0.1:12345 (the code's broker name maps there through the test JVM's hosts file)
    @Before
    public void startBroker() throws Exception {
        BoardTestSupport.newProcess();
        // The config listens only on loopback port 12345 and accepts clients without credentials;
        // the file is deleted when the JVM exits.
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), "listener 12345 127.0.0.1\nallow_anonymous true\n".getBytes("UTF-8"));
        // Standard error is merged into standard output, and both are discarded.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls until a TCP connect succeeds. Attempts 0 to 100 each sleep 50 ms after failing,
        // about 5 s in all, and a failure on attempt 101 is rethrown.
        for (int i = 0; ; i++) {
            // The socket is closed at once by try-with-resources; only a successful connect
            // matters.
            try (Socket socket = new Socket("127.0.0.1", 12345)) {
                break;
            } catch (Exception e) {
                if (i > 100) throw e;
                Thread.sleep(50);
            }
        }
        // what Android does for the app: binds paho's declared MqttService
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        // Registers the service's binder for bind requests naming that component, so the app's
        // bindService call gets this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    @After
    public void stopBroker() throws Exception {
        DataModel.sharedInstance().dataInitialize(RuntimeEnvironment.getApplication());   // statics outlive the test
        // destroy is followed by waitFor, which blocks until the process has exited, so the broker
        // is gone before the next test starts its own.
        broker.destroy();
        broker.waitFor();
    }

    /**
     * Opens the page from the settings tab and checks that the intent targets it; the controller
     * is returned so the caller can also take the page down.
     */
    private static ActivityController<CloudSettingPageActivity> openCloudPage(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.tab_bar_item_setting)).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.setting_page_list_view_item_1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudSettingPageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CloudSettingPageActivity.class, intent).setup();
    }

    private static String text(CloudSettingPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // AES/CTR with the key and iv the app derives from the board's name
    private static byte[] aes(byte[] data) throws Exception {
        DataModel dataModel = DataModel.sharedInstance();
        dataModel.calculateAesAndIv();
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(dataModel.aes, "AES"), new IvParameterSpec(dataModel.iv));
        return cipher.doFinal(data);
    }

    /**
     * Waits through idleUntil until an upload is queued, then takes the oldest one.
     */
    private static byte[] take(LinkedBlockingQueue<byte[]> queue) {
        BoardTestSupport.idleUntil(() -> !queue.isEmpty());
        return queue.poll();
    }

    @Test
    public void wifiReachesBoardAndCloudBridgesBoth() throws Exception {
        NocBoardStandIn board = new NocBoardStandIn("NOC-CLOUD")
                .addSensor(1, SensorModel.ENUM_SENSOR_TEMPERATURE, "温度", 235)
                .addSensor(2, SensorModel.ENUM_SENSOR_RELAY, "继电器")
                .putInRange();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // without a connected board nothing is kept or sent, and upload stays off
        ActivityController<CloudSettingPageActivity> offlineController = openCloudPage(main);
        CloudSettingPageActivity offline = offlineController.get();
        ((EditText) offline.findViewById(R.id.cloud_wifi_ssid_edit_text)).setText("创客教室");
        offline.findViewById(R.id.cloud_wifi_send_button).performClick();
        assertEquals("请先连接蓝牙！", latestMessage());
        // Clears the last dialog, so the next message check cannot pass on the WiFi alert and must
        // come from the upload attempt.
        ShadowAlertDialog.reset();
        CompoundButton offlineUpload = offline.findViewById(R.id.cloud_upload_switch);
        offlineUpload.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("请先连接蓝牙！", latestMessage());
        assertFalse(offlineUpload.isChecked());
        // Without a board, no MQTT client is created at all.
        assertNull(DataModel.sharedInstance().client);
        offlineController.pause().stop().destroy();

        BoardTestSupport.connect(main, board);
        CloudSettingPageActivity page = openCloudPage(main).get();
        // The SSID field is empty, so the name typed on the offline page was not kept.
        assertEquals("", text(page, R.id.cloud_wifi_ssid_edit_text));
        // From here on, lastReceived only sees frames sent after this point.
        board.clearReceivedFrames();

        // an empty WiFi name is refused
        page.findViewById(R.id.cloud_wifi_send_button).performClick();
        assertEquals("请输入WIFI名称！", latestMessage());

        // name and password are kept and sent to the board's WiFi module, whose state shows as it reports it
        ((EditText) page.findViewById(R.id.cloud_wifi_ssid_edit_text)).setText("创客教室");
        ((EditText) page.findViewById(R.id.cloud_wifi_password_edit_text)).setText("noc2017");
        page.findViewById(R.id.cloud_wifi_send_button).performClick();
        // Type 33 carries 0, the WiFi sensor style, then the length and GB2312 bytes of the name
        // and of the password. "创客教室" is four characters at two bytes each, 8, and "noc2017" is 7.
        BoardTestSupport.idleUntil(() -> board.lastReceived(33) != null);
        ByteArrayOutputStream wifi = new ByteArrayOutputStream();
        wifi.write(new byte[]{0, SensorModel.ENUM_SENSOR_WIFI, 8});
        wifi.write("创客教室".getBytes("GB2312"));
        wifi.write(7);
        wifi.write("noc2017".getBytes("GB2312"));
        assertArrayEquals(NocBoardStandIn.frame(33, wifi.toByteArray()), board.lastReceived(33));
        assertEquals("创客教室", main.getSharedPreferences(GlobalValue.SP_XML_NAME, Context.MODE_PRIVATE)
                .getString(GlobalValue.CLOUD_WIFI_SSID_KEY, ""));
        // The board reports success in a type 34 frame, and the page's state text must change to
        // "连接成功".
        board.send(34, new byte[]{DataModel.ENUM_CSP_WIFI_STATE_SUCCE});
        BoardTestSupport.idleUntil(() -> text(page, R.id.cloud_wifi_state_text_view).equals("连接成功"));
        // The shut button sends a type 35 frame with an empty payload.
        page.findViewById(R.id.cloud_wifi_shut_button).performClick();
        BoardTestSupport.idleUntil(() -> board.lastReceived(35) != null);
        assertArrayEquals(NocBoardStandIn.frame(35, new byte[0]), board.lastReceived(35));

        // cloud upload on: the app connects to the broker and subscribes to /0
        MqttClient cloud = new MqttClient("tcp://127.0.0.1:12345", "cloud", new MemoryPersistence());
        cloud.connect();
        LinkedBlockingQueue<byte[]> uploads = new LinkedBlockingQueue<>();
        cloud.subscribe("NOC/2017/NOC-CLOUD/1", 1, (topic, message) -> uploads.add(message.getPayload()));
        CompoundButton upload = page.findViewById(R.id.cloud_upload_switch);
        upload.performClick();
        // Waits until DataModel marks the client connected, then the page must read "开始传输".
        BoardTestSupport.idleUntil(() -> DataModel.sharedInstance().isClientConnect);
        assertEquals("开始传输", text(page, R.id.cloud_state_text_view));

        // a state from the cloud shows on the page (retained: it waits for the app's subscription)
        cloud.publish("NOC/2017/NOC-CLOUD/0", aes(new byte[]{(byte) 0xFF, (byte) 0xDD, 18, 18, (byte) 0xFF, (byte) 0xEE}), 1, true);
        BoardTestSupport.idleUntil(() -> text(page, R.id.cloud_state_text_view).equals("加载完成"));

        // a command from the cloud reaches the board as it is
        byte[] relayOn = NocBoardStandIn.frame(2, new byte[]{2, SensorModel.ENUM_SENSOR_RELAY, 1});
        cloud.publish("NOC/2017/NOC-CLOUD/0", aes(relayOn), 1, true);
        BoardTestSupport.idleUntil(() -> board.lastReceived(2) != null);
        assertArrayEquals(relayOn, board.lastReceived(2));

        // the board's frames go up to /1: its config first, then its data
        board.setValue(1, 250);
        assertArrayEquals(NocBoardStandIn.frame(19, board.configPayload()), aes(take(uploads)));
        board.setValue(1, -15);
        assertArrayEquals(NocBoardStandIn.frame(16, board.dataPayload()), aes(take(uploads)));

        // upload off
        upload.performClick();
        // Checked with no idling, so the flag is cleared inside the click itself.
        assertFalse(DataModel.sharedInstance().isSendDataToMQTT);
        cloud.disconnect();
    }
}

/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package util;

import com.sf.isort.support.Environment;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT 连接：模式 sit / prd 连接对应 broker，close 断开；消息发布到 isort/<线体号或设备号>/<子主题>。
 */
public class MqttUtils {
    private static final MqttUtils INSTANCE = new MqttUtils();
    private volatile MqttClient client;
    private volatile String lineNo;
    // 连接建立前发布的消息，连上后补发；关闭（close）时丢弃且不再保留
    private final List<String[]> pending = new ArrayList<>();
    private volatile boolean closed = false;

    public static MqttUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 先断开已有连接；sit / prd 连接 Environment 中该模式的 broker，其他模式（close）只断开。失败只记日志
     */
    public synchronized void startMqtt(String mode, long timeoutMillis) {
        if (client != null) {
            close(client);
            client = null;
        }
        if (!"sit".equals(mode) && !"prd".equals(mode)) {
            LogFactory.otherLogger.info("MQTT 已关闭, mode=" + mode);
            closed = true;
            synchronized (pending) {
                pending.clear();
            }
            return;
        }
        closed = false;
        String url = Environment.getInstance().getMqttUrl(mode);
        MqttClient c = null;
        try {
            c = new MqttClient(url, DeviceUtils.getDeviceNo() + mode, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            // Paho 以秒计，0 表示无限等待
            options.setConnectionTimeout((int) Math.max(1, timeoutMillis / 1000));
            c.connect(options);
            client = c;
            LogFactory.otherLogger.info("MQTT 已连接 " + url);
            List<String[]> queued;
            synchronized (pending) {
                queued = new ArrayList<>(pending);
                pending.clear();
            }
            queued.forEach(m -> publish(m[0], m[1]));
        } catch (Exception e) {
            LogFactory.otherLogger.error("MQTT 连接失败 " + url, e);
            if (c != null) {
                close(c);
            }
        }
    }

    public void setImi(String lineNo) {
        this.lineNo = lineNo;
    }

    public boolean isConnected() {
        MqttClient c = client;
        return c != null && c.isConnected();
    }

    /**
     * 已连接时以 qos 1 发布，否则留到连上后发布
     */
    public void publish(String subTopic, String payload) {
        MqttClient c = client;
        String topic = "isort/" + (lineNo == null || lineNo.isEmpty() ? DeviceUtils.getDeviceNo() : lineNo) + "/" + subTopic;
        if (c == null || !c.isConnected()) {
            LogFactory.otherLogger.info("MQTT 未连接 " + topic + ": " + payload);
            synchronized (pending) {
                if (!closed) {
                    pending.add(new String[]{subTopic, payload});
                }
            }
            return;
        }
        try {
            MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
            message.setQos(1);
            c.publish(topic, message);
        } catch (MqttException e) {
            LogFactory.otherLogger.error("MQTT 发布失败 " + topic, e);
        }
    }

    private static void close(MqttClient c) {
        try {
            if (c.isConnected()) {
                c.disconnect();
            }
            c.close();
        } catch (MqttException e) {
            LogFactory.otherLogger.error("MQTT 断开失败", e);
        }
    }
}

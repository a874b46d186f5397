/*
 * STAND-IN, not the real ventilation unit (a device). Under Robolectric it pairs itself as a
 * Bluetooth device with an RFCOMM service UUID and answers, through ShadowBluetoothSocket's
 * streams, the frames that the app writes, from the state that it keeps: mode, speed, tempo and
 * damper. Every frame is '#' and a three-letter key; SMM, SPW, STI and SSM carry one value byte.
 * It ends the app's read when the app closes the link, and drop() breaks the link as a phone sees
 * it (the app's read fails with IOException). While unreachable, the app's connect fails.
 */
package ventilation;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class VentilationUnit {
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int DEFAULT_SPEED = 3;
    public static final int DEFAULT_TEMPO = 7;
    public static final int ACK = 0x2A;
    public static final int NAK = 0x15;
    /** Raw damper reading per step. */
    public static final int DAMPER_SECTOR = 410;

    /** 0 off, 1 damper, 6 day, 7 night; 2 to 5 are further off states. */
    public volatile int mode = 0;
    public volatile int speed = DEFAULT_SPEED;
    public volatile int tempo = DEFAULT_TEMPO;
    public volatile int damper = 1;
    /** mode, speed, tempo and damper as SEE stored them. */
    public volatile int[] saved;
    /** While false, the app's connect fails. */
    public volatile boolean reachable = true;
    /** Sends the damper reading as two chunks of one byte. */
    public volatile boolean splitDamper = false;
    /** True while a socket waits for the app to connect. */
    public volatile boolean waiting = false;
    /** True while a socket refuses the app's connect, once reachable is false. */
    public volatile boolean refusing = false;
    /** Each frame received: its key, and its value for a set, as "SPW5". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final BluetoothDevice device;

    private volatile boolean running = true;
    private volatile boolean dropping = false;
    private final Thread listener;

    /** Pairs the unit with the phone and starts listening. */
    public VentilationUnit(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(SERIAL_PORT)});
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        listener = new Thread(this::listen, "unit " + address);
        listener.setDaemon(true);
        listener.start();
    }

    /** Breaks the current link from the unit's side. */
    public void drop() {
        dropping = true;
    }

    public void stop() throws InterruptedException {
        running = false;
        listener.interrupt();
        listener.join();
    }

    // One link at a time, on the socket that the app takes, served until it is closed or dropped.
    private void listen() {
        try {
            ShadowBluetoothDevice.reset();
            while (running) {
                boolean on = reachable;
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                if (!on) {
                    shadowOf(socket).setConnectException(new IOException("unit unreachable"));
                    socket.close();
                }
                waiting = on;
                refusing = !on;
                while (running && on == reachable && !socket.isConnected())
                    Thread.sleep(2);
                waiting = false;
                refusing = false;
                // the next connect takes a new socket, as on a phone
                ShadowBluetoothDevice.reset();
                if (!socket.isConnected())
                    continue;
                dropping = false;
                Thread link = new Thread(() -> serve(socket), "unit link");
                link.start();
                link.join();
                endRead(socket);
            }
        } catch (InterruptedException | IOException e) {
            // stopped
        }
    }

    // The thread that wrote the replies is gone, so the app's waiting read fails once it has
    // woken three times; wake it until it has, as a phone ends a read on a closed or broken link.
    private void endRead(BluetoothSocket socket) throws IOException, InterruptedException {
        InputStream appSide = socket.getInputStream();
        for (int i = 0; i < 400 && (i < 4 || isWaitedOn(appSide)); i++) {
            synchronized (appSide) {
                appSide.notifyAll();
            }
            Thread.sleep(5);
        }
        socket.close();
    }

    private static boolean isWaitedOn(Object lock) {
        for (ThreadInfo thread : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false))
            if (thread.getLockInfo() != null && thread.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock))
                return true;
        return false;
    }

    private void serve(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        InputStream frames = shadow.getOutputStreamSink();
        OutputStream replies = shadow.getInputStreamFeeder();
        try {
            while (running && !dropping && socket.isConnected()) {
                if (frames.available() == 0) {
                    Thread.sleep(2);
                    continue;
                }
                if (frames.read() != '#')
                    continue;
                byte[] key = new byte[3];
                for (int i = 0; i < 3; i++)
                    key[i] = (byte) frames.read();
                String name = new String(key, StandardCharsets.US_ASCII);
                boolean isSet = name.equals("SMM") || name.equals("SPW") || name.equals("STI") || name.equals("SSM");
                int value = isSet ? frames.read() : -1;
                received.add(isSet ? name + value : name);
                byte[] reply = answer(name, value);
                if (splitDamper && reply.length == 2) {
                    replies.write(reply, 0, 1);
                    replies.flush();
                    Thread.sleep(50);
                    replies.write(reply, 1, 1);
                } else
                    replies.write(reply);
                replies.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    private byte[] answer(String key, int value) {
        switch (key) {
            case "GMM":
                return new byte[] {(byte) mode};
            case "GPW":
                return new byte[] {(byte) speed};
            case "GTI":
                return new byte[] {(byte) tempo};
            case "GSM":
                int raw = (damper - 1) * DAMPER_SECTOR;
                return new byte[] {(byte) (raw >> 8), (byte) raw};
            case "SMM":
                mode = value;
                break;
            case "SPW":
                speed = value;
                break;
            case "STI":
                tempo = value;
                break;
            case "SSM":
                damper = value;
                break;
            case "SEE":
                saved = new int[] {mode, speed, tempo, damper};
                break;
            case "RST":
                speed = DEFAULT_SPEED;
                tempo = DEFAULT_TEMPO;
                break;
            default:
                return new byte[] {NAK};
        }
        return new byte[] {ACK};
    }
}

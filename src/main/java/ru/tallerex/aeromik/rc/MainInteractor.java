/*
 * Owns the single RFCOMM socket to the chosen Bluetooth device and turns connecting,
 * disconnecting, reading and writing into RxJava types. Each Completable and the Observable do
 * their work only when subscribed. connect must finish before getStream, requestSetValue or
 * requestGetValue, because they all read clientSocket; disconnect clears the field before closing
 * so the read loop in getStream ends without reporting an error.
 */
package ru.tallerex.aeromik.rc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainInteractor {

    private static final String TAG = "MainInteractor";

    private BluetoothAdapter adapter;
    /**
     * Null until connect and again after disconnect or a failed read; isConnected checks both the
     * field and the socket.
     */
    private BluetoothSocket clientSocket = null;

    public MainInteractor() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    // FNC
    static final String SPW = "SPW";
    /**
     * Three-letter keys written after '#' by interact.
     */
    static final String STI = "STI";
    static final String SMM = "SMM";
    static final String SSM = "SSM";

    static final String GPW = "GPW";
    static final String GTI = "GTI";
    static final String GMM = "GMM";
    static final String GSM = "GSM";
    static final String RST = "RST";
    static final String SEE = "SEE";

    /**
     * Проверяет, включен ли BT интерфейс на устройстве.
     */
    boolean isEnabled() {
        return adapter.isEnabled();
    }

    boolean isConnected() {
        return clientSocket != null && clientSocket.isConnected();
    }

    Completable disconnect() {
        return Completable.fromAction(() -> {
            // The field is cleared before close so that the IOException the blocked read in
            // getStream then gets finds it null and is not passed on as an error.
            BluetoothSocket socket = clientSocket;
            clientSocket = null;
            socket.close();
        });
    }

    Completable connect(String address) {
        return Completable.fromAction(() -> {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // The socket uses the first service UUID the device reports.
            clientSocket = device.createRfcommSocketToServiceRecord(device.getUuids()[0].getUuid());
            try {
                clientSocket.connect();
            } catch (IOException ex) {
                // a socket that failed to connect is released at once
                clientSocket.close();
                throw ex;
            }
        });
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    static String bytesToHex(byte[] bytes, int length) {
        // Three characters per byte, two hex digits and a space: byte 0xA5 gives v 165, 165 >>> 4
        // is 10 for 'A' and 165 & 0x0F is 5, so "A5 ", and the result ends with a space.
        char[] hexChars = new char[length * 3];
        for ( int j = 0; j < length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
        }
        return new String(hexChars);
    }

    Observable<Chunk> getStream() {
        return Observable.create(e -> {
            try {
                InputStream stream = clientSocket.getInputStream();
                // isDisposed is checked only between reads, so disposal takes effect once the
                // blocked read returns or fails.
                while (!e.isDisposed()) {
                    // A fresh 16-byte array for each read, so an emitted chunk never shares its
                    // array with the next read; one read returns at most 16 bytes.
                    byte buffer[] = new byte[16];
                    int count = stream.read(buffer);
                    // The end of the stream is a closed link, as a failed read is.
                    if (count < 0)
                        throw new IOException("end of stream");
                    Log.e(TAG, "received(" + count + ") -> " + bytesToHex(buffer, count));
                    e.onNext(new Chunk(buffer, count));
                }
            } catch (IOException ex) {
                // Only a failure while the field is set is reported, and the field is cleared with
                // it; after disconnect the field is already null and the error is swallowed.
                if (clientSocket != null) {
                    clientSocket = null;
                    e.onError(ex);
                }
            }
        });
    }

    private void interact(String key, String command) throws IOException {
        OutputStream stream = clientSocket.getOutputStream();
        // The frame is '#', the key and the command: requestSetValue(SPW, 5) writes "#SPW"
        // followed by the char with code 5.
        String message = "#" + key + command;
        String hex = bytesToHex(message.getBytes(), message.length()) + " (" + key + ")";
        Log.e(TAG, "sending -> " + hex);
        stream.write(message.getBytes());
    }

    Completable requestSetValue(String key, int value) {
        // The int is cast to one char, so the value must fit in a char; the bytes sent come from
        // String.getBytes with the platform charset.
        return Completable.fromAction(() -> interact(key, String.valueOf((char) value)));
    }

    Completable requestGetValue(String key) {
        // A get request sends only '#' and the key.
        return Completable.fromAction(() -> interact(key, ""));
    }
}

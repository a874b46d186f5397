/*
 * Drives the remote-control screen for one device: view events become short text commands sent
 * through MainInteractor, and each reply chunk from the interactor's stream is read according to
 * the one pending command. Replies update the cached mode, speed, damper and tempo values and the
 * bound view. One command is in flight at a time. The command field names it, and the inherited
 * inProgress flag blocks new user actions. Follow-up reads wait in queue and are sent one by one
 * from handleResponse as each reply arrives. Rx work is subscribed on the io scheduler and
 * observed on the Android main thread, and each subscription is handed to unsubscribeOnUnbindView.
 */
package ru.tallerex.aeromik.rc;

import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.tallerex.aeromik.rc.model.Device;

public class MainPresenter extends Presenter<IMainView> {
    private static final String TAG = "MainPresenter";
    private static final String CHOOSE_DEVICE = "Устройство не выбрано";
    private static final String CANT_CONNECTION = "Устройство выключено, находится вне зоны действия или занято другим приложением";
    private static final String CONNECTION_LOST = "Связь с устройством потеряна";
    private static final String WRONG_COMMAND = "Неверная команда";
    /**
     * Divisor that turns the two-byte GSM reading into a damper step; handleGetDamper shows a
     * worked value.
     */
    private static final int DAMPER_SECTOR = 410;

    /**
     * Set on each connect so the first damper-mode reply reads the real position with GSM instead
     * of assuming step 1; cleared after every mode reply.
     */
    private boolean needCheckGSM = false;
    /**
     * Cached device state as last confirmed by replies; speed and damper index speedTable and
     * damperTable, where 0 is the "-" entry, and tempo reaches the view minus one.
     */
    private byte mode = 0;
    private byte speed = 0;
    private byte damper = 0;
    private byte tempo = 0;

    private Device device = null;
    /**
     * SPW and STI acknowledgements clear this; SSM, SEE and mode replies set it.
     */
    private boolean isStateSaved = true;
    /**
     * The command awaiting a reply; handleResponse picks its parsing from it, and it becomes an
     * empty string when the queue runs dry.
     */
    private String command = "";
    /**
     * Value sent with the last set-command, applied to the cache only after the device accepts it.
     */
    private byte request = 0;
    /**
     * packCount and firstPack rebuild a GSM reading split over two one-byte chunks; packCount is
     * reset whenever GSM is dequeued.
     */
    private int packCount;
    private byte firstPack;

    private MainInteractor interactor = new MainInteractor();
    /**
     * Follow-up read commands to send after the current reply, oldest first.
     */
    private List<String> queue = new ArrayList<>();
    private List<String> speedTable = new ArrayList<>();
    private List<String> damperTable;
    private List<String> tempoTable;

    public MainPresenter() {
        super();

        // Index 0 is "-"; indexes 1 to 3 give 25%, 30% and 35% (i*5+20), and 4 to 10 give 40% to
        // 100% in steps of 10.
        speedTable.add("-");
        for (int i = 1; i < 0xb; i++)
            speedTable.add(String.format("%d%%", i < 4 ? i * 5 + 20 : i * 10));

        damperTable = new ArrayList<>();
        // Runs downward: index 1 is 100% and index 5 is 20%.
        damperTable.add("-");
        for (int i = 5; i > 0; i--)
            damperTable.add(String.format("%d%%", i * 20));

        tempoTable = new ArrayList<>();
        // Index i shows -2*i degrees, so index 14 shows -28°.
        tempoTable.add("-");
        for (int i = 1; i < 0xf; i++)
            tempoTable.add(String.format("%d°", -2 * i));
    }

    /**
     * Rebuilds a freshly bound view from cached state without talking to the device, then asks the
     * view to enable Bluetooth when the interactor reports it off.
     */
    void startup() {
        IMainView iv = view();
        if (iv != null) {
            iv.setProgress(inProgress);
            if (device != null)
                iv.setDevice(device.name);
            if (interactor.isConnected()) {
                iv.setConnected();
                setMode(iv);
                setStateSaved(isStateSaved);
            } else
                iv.setDisconnected();
        }
        if (!interactor.isEnabled())
            if (iv != null) iv.requestEnableBT();
    }

    /**
     * Day (6) and night (7) show cached speed and tempo, 1 shows the damper, and any other mode
     * shows the off state with argument 1.
     */
    private void setMode(IMainView iv) {
        switch (mode) {
            case 6:
                iv.switchDay();
                setSpeed();
                setTempo();
                break;
            case 7:
                iv.switchNight();
                setSpeed();
                setTempo();
                break;
            case 1:
                iv.switchDamper();
                setDamper();
                break;
            default:
                iv.switchOff(1);
                break;
        }
    }

    /**
     * RST is sent without raising progress; its reply queues fresh speed and tempo reads when the
     * mode is 6 or 7.
     */
    void onReset() {
        if (inProgress) return;
        if (interactor.isConnected()) {
            command = "RST";
            log("#" + command);
            Disposable d = interactor.requestGetValue(command)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {}, this::handleError);
            unsubscribeOnUnbindView(d);
        }
    }

    void onDevice() {
        IMainView iv = view();
        if (!inProgress && iv != null) {
            // An empty address is passed when no device has been chosen.
            iv.launchDevicesActivity(device != null ? device.address : "");
        }
    }

    /**
     * Choosing the current address again does nothing. While connected, the link is closed first
     * and device keeps its old value until handleDisconnect2 stores the new one.
     */
    void onChooseDevice(String name, String address) {
        if (inProgress) return;
        if (device != null && device.address.equals(address)) return;
        final Device d = new Device(name, address, name, false, true, -1);
        if (interactor.isConnected()) {
            setProgress(true);
            Disposable disposable = interactor
                    .disconnect()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> handleDisconnect2(d), this::handleError);
            unsubscribeOnUnbindView(disposable);
        } else {
            device = d;
            IMainView iv = view();
            if (iv != null)
                iv.setDevice(name);
        }
    }

    private void setProgress(boolean show) {
        inProgress = show;
        IMainView iv = view();
        if (iv != null)
            iv.setProgress(inProgress);
    }

    /**
     * Acts as a toggle: an open link is closed, otherwise the chosen device is connected. A
     * connect failure shows CANT_CONNECTION instead of the error itself. After a connect, progress
     * stays on until the GMM reply chain ends in handleResponse.
     */
    void onConnect() {
        if (device == null) {
            handleError(CHOOSE_DEVICE);
            return;
        }
        if (inProgress) return;
        setProgress(true);
        if (interactor.isConnected()) {
            Disposable disposable = interactor
                    .disconnect()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> handleDisconnect(), this::handleError);
            unsubscribeOnUnbindView(disposable);
        } else {
            Disposable disposable = interactor
                    .connect(device.address)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> handleConnect(), e -> handleError(CANT_CONNECTION));
            unsubscribeOnUnbindView(disposable);
        }
    }

    void onResume(boolean changed) {
        if (inProgress || device == null) return;
        // Dropping a device that is still linked waits for the disconnect before clearing it and
        // the view.
        if (changed) { // chosen device was deleted; forget it
            if (interactor.isConnected()) {
                setProgress(true);
                unsubscribeOnUnbindView(interactor.disconnect()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            setProgress(false);
                            IMainView iv = view();
                            device = null;
                            if (iv != null) {
                                iv.setDevice("");
                                iv.setDisconnected();
                            }
                        }, this::handleError));
            } else {
                IMainView iv = view();
                device = null;
                if (iv != null) {
                    iv.setDevice("");
                    iv.setDisconnected();
                }
            }
        }
    }

    private void handleDisconnect() {
        setProgress(false);
        IMainView iv = view(); // device disconnected, disable "connected" features
        if (iv != null) iv.setDisconnected();
    }

    private void handleDisconnect2(Device d) {
        setProgress(false);
        device = d; // chosen another device: disconnect current and change default properties
        IMainView iv = view();
        if (iv != null) {
            iv.setDisconnected();
            iv.setDevice(device.name);
        }
    }

    /**
     * The GMM reply is parsed in handleGetMode, which starts the chain of follow-up reads.
     */
    private void _handleConnect() {
        command = "GMM";
        log("#" + command);
        Disposable d = interactor.requestGetValue(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, this::handleError);
        unsubscribeOnUnbindView(d);
    }

    /**
     * Cached values go back to unknown, so the view shows "-" and tempo -1 until replies arrive.
     * The stream subscription is made before GMM is sent 200 ms later, so the mode reply reaches
     * handleResponse. A stream error is treated as a lost connection.
     */
    private void handleConnect() {
        speed = 0;
        damper = 0;
        tempo = 0;
        needCheckGSM = true;
        IMainView iv = view();
        if (iv != null) {
            iv.setConnected();
            iv.setSpeed(speedTable.get(speed));
            iv.setDamper(damperTable.get(damper));
            iv.setTempo(tempo - 1);
        }

        Disposable d = interactor.getStream()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Chunk>() {
                    @Override
                    public void onNext(Chunk chunk) {
                        handleResponse(chunk);
                    }

                    @Override
                    public void onError(Throwable e) {
                        connectionLost();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        unsubscribeOnUnbindView(d);

        d = Completable.fromAction(() -> {
            Thread.sleep(200);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::_handleConnect);
        unsubscribeOnUnbindView(d);
    }

    private void connectionLost() {
        Log.e(TAG, "disconnected");
        handleError(CONNECTION_LOST);
        IMainView iv = view(); // device disconnected, disable "connected" features
        if (iv != null) iv.setDisconnected();
    }

    /**
     * Sends a bare command with no value, as SEE needs; its reply is handled under that name.
     */
    private void requestSetValue(String cmd) {
        setProgress(true);
        command = cmd;
        log("#" + command);
        Disposable d = interactor.requestGetValue(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, this::handleError);
        unsubscribeOnUnbindView(d);
    }

    /**
     * cmd and req are stored before sending so handleResponse can apply req once the device
     * accepts; progress blocks other actions until then.
     */
    private void requestSetValue(String cmd, byte req) {
        setProgress(true);
        command = cmd;
        request = req;
        log("#" + command + req);
        Disposable d = interactor.requestSetValue(command, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, this::handleError);
        unsubscribeOnUnbindView(d);
    }

    private void switchMode(byte newMode) {
        if (inProgress) return;
        // SMM is sent only when the target differs from the confirmed mode.
        if (mode != newMode)
            requestSetValue("SMM", newMode);
    }

    /**
     * Long press: in the current mode it sends SEE when changes are unsaved, otherwise it switches
     * to forMode like a short press.
     */
    private void saveStateOrSwitchMode(byte forMode) {
        if (inProgress) return;
        if (mode == forMode) {
            if (!isStateSaved)
                requestSetValue("SEE");
        } else
            requestSetValue("SMM", forMode);
    }

    void onDayModeLong() {
        saveStateOrSwitchMode((byte) 6);
    }

    void onSwitchOff() {
        switchMode((byte) 0);
    }

    void onDayMode() {
        switchMode((byte) 6);
    }

    void onDamperMode() {
        switchMode((byte) 1);
    }

    void onNightModeLong() {
        saveStateOrSwitchMode((byte) 7);
    }

    void onNightMode() {
        switchMode((byte) 7);
    }

    boolean checkSpeed(int speed) {
        return speed >= 1 && speed <= 0xa;
    }

    void onSpeed(int change) {
        // change is added to the cached index; for example, speed 10 plus 1 gives 11, which fails
        // checkSpeed, so nothing is sent.
        byte speed = (byte) (this.speed + change);
        if (!inProgress && checkSpeed(speed))
            requestSetValue("SPW", speed);
    }

    void onSpeedLong() {
        IMainView iv = view();
        if (!inProgress && iv != null)
            iv.showValuesDialog(1, speedTable);
    }

    boolean checkDamper(int damper) {
        return damper >= 1 && damper <= 5;
    }

    void onDamper(int change) {
        byte damper = (byte) (this.damper + change);
        if (!inProgress && checkDamper(damper))
            requestSetValue("SSM", damper);
    }

    void onDamperLong() {
        IMainView iv = view();
        if (!inProgress && iv != null)
            iv.showValuesDialog(2, damperTable);
    }

    boolean checkTempo(int tempo) {
        return tempo >= 1 && tempo <= 0xe;
    }

    void onTempo(int change) {
        byte tempo = (byte) (this.tempo + change);
        if (!inProgress && checkTempo(tempo)) {
            requestSetValue("STI", tempo);
        }
    }

    void onTempoLong() {
        IMainView iv = view();
        if (!inProgress && iv != null)
            iv.showValuesDialog(3, tempoTable);
    }

    void onChooseValue(int what, int where) {
        if (inProgress) return;
        // where is a row from a values dialog whose list omits the "-" entry, so where+1 is the
        // table index. Tempo rows go out reversed: row 0 gives newValue 1 and sends 15-1 = 14,
        // while row 13 sends 1. A value equal to the cached one is not sent.
        byte newValue = (byte) (where + 1);
        if (what == 1 && checkSpeed(newValue) && newValue != speed)
            requestSetValue("SPW", newValue);
        else if (what == 2 && checkDamper(newValue) && newValue != damper)
            requestSetValue("SSM", newValue);
        else if (what == 3 && checkTempo(newValue) && 0xf - newValue != tempo)
            requestSetValue("STI", (byte) (0xf - newValue));
    }

    private void setSpeed() {
        IMainView iv = view();
        if (iv != null) iv.setSpeed(speedTable.get(speed));
    }

    private void setTempo() {
        IMainView iv = view();
        if (iv != null) iv.setTempo(tempo - 1);
    }

    private void setDamper() {
        IMainView iv = view();
        if (iv != null) iv.setDamper(damperTable.get(damper));
    }

    private void setStateSaved(boolean saved) {
        IMainView iv = view();
        if (iv != null) iv.setStateSaved(saved);
    }

    /**
     * Applies a mode byte from a GMM reply or an accepted SMM and marks state saved. Modes 6 and 7
     * queue speed and tempo reads. Mode 1 queues a GSM read only right after connecting, otherwise
     * damper becomes step 1. Other values count as off and mode is stored as 0: 2 and 3 map to
     * view state 2, 4 and 5 to 3, and anything else to 1.
     */
    private void handleGetMode(byte val) {
        IMainView iv = view();
        mode = val;
        isStateSaved = true;
        setStateSaved(isStateSaved);
        switch (val) {
            case 1:
                if (iv != null)
                    iv.switchDamper();
                if (needCheckGSM)
                    queue.add("GSM");
                else {
                    damper = 0x1;
                    setDamper();
                }
                break;
            case 6:
                if (iv != null) iv.switchDay();
                queue.add("GPW");
                queue.add("GTI");
                break;
            case 7:
                if (iv != null) iv.switchNight();
                queue.add("GPW");
                queue.add("GTI");
                break;
            default:
                mode = 0;
                setProgress(false);
                if (iv != null) {
                    int toState = 1;
                    switch (val) {
                        case 2:
                        case 3:
                            toState = 2;
                            break;
                        case 4:
                        case 5:
                            toState = 3;
                            break;
                    }
                    iv.switchOff(toState);
                }
                break;
        }
        needCheckGSM = false;
    }

    /**
     * request becomes the cached speed, damper or tempo. SPW and STI mark state unsaved, while SSM
     * and the value-less SEE mark it saved.
     */
    private void handleSetValue() {
        if (command.equals("SPW")) {
            isStateSaved = false;
            speed = request;
            setSpeed();
        } else if (command.equals("SSM")) {
            isStateSaved = true;
            damper = request;
            setDamper();
        } else if (command.equals("STI")) {
            isStateSaved = false;
            tempo = request;
            setTempo();
        } else
            isStateSaved = true;
        setStateSaved(isStateSaved);
    }

    /**
     * Returns true once a whole reading is in. A reading is two bytes, high byte first, in one
     * chunk or split over two; on a split, the first call keeps the byte and returns false.
     * Example: 0x03 0x34 gives 820, and 820/410 = 2.0 rounds to 2, so damper becomes step 3. A
     * sector outside 0 to 4 leaves damper unchanged.
     */
    private boolean handleGetDamper(Chunk chunk) {
        Log.e(TAG, "handleGetDamper -> " + MainInteractor.bytesToHex(chunk.buf, chunk.size));
        byte[] data = chunk.buf;
        if (chunk.size > 1) {
            Log.e(TAG, "handleGetDamper -> more then one");
            int total = data[0] << 8 & 0xff00 | data[1] & 0xff;
            byte sector = (byte) Math.round((float) total / DAMPER_SECTOR);
            if (sector >= 0 && sector < 5) {
                damper = (byte) (sector + 1);
                setDamper();
            }
            return true;
        }
        if (packCount == 0) {
            Log.e(TAG, "handleGetDamper -> it's a first pack");
            packCount++;
            firstPack = data[0];
            return false;
        } else {
            Log.e(TAG, "handleGetDamper -> it's a second pack");
            int total = firstPack << 8 & 0xff00 | data[0] & 0xff;
            byte sector = (byte) Math.round((float) total / DAMPER_SECTOR);
            Log.e(TAG, "Damper value received -> " + sector);
            if (sector >= 0 && sector < 5) {
                damper = (byte) (sector + 1);
                setDamper();
            }
            return true;
        }
    }

    /**
     * Interprets each chunk by the pending `command`. Only the first byte is used here, but for
     * GSM's two-byte reading, which handleGetDamper reads.
     */
    private void handleResponse(Chunk chunk) {
        log(chunk.buf, chunk.size);
        byte data = chunk.buf[0];
        switch (command) {
            case "GMM":
                handleGetMode(data);
                break;
            case "GPW":
                if (data >= 1 && data <= 0xa) {
                    speed = data;
                    setSpeed();
                }
                break;
            case "GTI":
                if (data >= 1 && data <= 0xf) {
                    tempo = data;
                    setTempo();
                }
                break;
            case "GSM":
                // The raw reading may be split: wait for its second byte as the same command.
                if (!handleGetDamper(chunk))
                    return;
                break;
            // After a reset, only day and night modes re-read their values.
            case "RST":
                if (mode == 6 || mode == 7) {
                    queue.add("GPW");
                    queue.add("GTI");
                }
                break;
            case "SPW":
            case "STI":
            case "SSM":
            case "SEE":
                // 0x2A is the only reply byte taken as acceptance; any other byte reports
                // WRONG_COMMAND and leaves the cache as it was.
                if (data == 0x2A)
                    handleSetValue();
                else
                    handleError(WRONG_COMMAND);
                break;
            case "SMM":
                // An accepted SMM applies request as the new mode, which may queue more reads.
                if (data == 0x2A)
                    handleGetMode(request);
                else
                    handleError(WRONG_COMMAND);
                break;
        }
        // Chains the next queued read, so a GMM reply in day mode leads to GPW and then GTI.
        // packCount is cleared for GSM so handleGetDamper starts a fresh reading. With nothing
        // queued, the exchange ends and user actions are unblocked.
        if (queue.size() > 0) {
            command = queue.remove(0);
            if (command.equals("GSM"))
                packCount = 0;
            log("#" + command);
            Disposable d = interactor.requestGetValue(command)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {}, this::handleError);
            unsubscribeOnUnbindView(d);
        } else {
            command = "";
            setProgress(false);
        }
    }

    private void log(String s) {
        IMainView iv = view();
        if (iv != null) {
            // getBytes uses the platform default charset, and the view gets the hex followed by
            // the text.
            final byte[] arr = s.getBytes();
            iv.setLog(MainInteractor.bytesToHex(arr, arr.length) + " (" + s + ")");
        }
    }

    /**
     * Only the first len bytes of the buffer are shown.
     */
    private void log(byte[] data, int len) {
        IMainView iv = view();
        if (iv != null)
            iv.setLog(MainInteractor.bytesToHex(data, len));
    }
}

/*
 * Holds process-wide state for the Morpho sensor SDK in one lazily created instance. This includes
 * the connected MorphoDevice and sensor helper, connection and busy flags, retry and timing
 * settings, and the coder, security, matching and logging choices. getInstance builds the instance
 * on first call and runs reset at once, so callers see the values reset assigns rather than the
 * field initializers. Other code reads and swaps the live objects through the getters and setters.
 */
package com.jalravik.core.state;

import com.jalravik.core.detection.DetectionMode2;
import com.jalravik.core.state.mode.OperationMode;
import com.jalravik.morphosmart.sdk.CallbackMask;
import com.jalravik.morphosmart.sdk.Coder;
import com.jalravik.morphosmart.sdk.MatchingStrategy;
import com.jalravik.morphosmart.sdk.MorphoDatabase;
import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.jalravik.morphosmart.sdk.MorphoLogLevel;
import com.jalravik.morphosmart.sdk.MorphoLogMode;
import com.jalravik.morphosmart.sdk.SecurityLevel;
import com.jalravik.morphosmart.sdk.StrategyAcquisitionMode;
import com.zy.lib.morpho.helper.sensor.MorphoSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide global state for the Morpho SDK.
 */
public class MorphoSession {

    /**
     * Singleton instance of the global state.
     */
    private static MorphoSession instance = null;

    /**
     * Singleton getter
     */
    public static MorphoSession getInstance() {
        // The first call constructs and resets the instance; later calls return the same object.
        if (instance == null) {
            instance = new MorphoSession();
            instance.reset();
        }
        return instance;
    }

    /**
     * Resets the state to its factory defaults
     */
    public void reset() {

        // Live SDK objects
        device = null;
        database = null;
        setConnected(false);
        flags = null;
        autoReset = true;
        paused = false;

        items = null;
        lastIndex = -1;

        sensorName = "";
        pendingIndex = -1;
        selectedIndex = -1;
        maxIndex = -1;
        // Installs a new empty list, so references taken before reset no longer see later
        // additions.
        pendingCommandsList = new ArrayList<>();
        busy = false;

        // These differ from the field initializers (0, 0, 0), so after getInstance there is 1
        // attempt, a 500 ms delay and 2 retries.
        attempts = 1;
        delayMs = 500;
        retries = 2;

        connectionMode = 0;

        startTime = 0;
        endTime = 0;

        productName = "SAGEM PkComp";

        lastTime = 0;
        threshold = 5;
        counter = 0;

        setCoder(Coder.MORPHO_DEFAULT_CODER);
        securityLevel = SecurityLevel.FFD_SECURITY_LEVEL_LOW_HOST;
        matchingStrategy = MatchingStrategy.MORPHO_STANDARD_MATCHING_STRATEGY;
        checkQuality = true;
        debugMode = false;
        // Overrides the true initializer, so the instance getInstance returns starts not ready.
        ready = false;
        sequence = 0;

        scanEnabled = true;
        captureEnabled = true;
        matchEnabled = true;
        logEnabled = true;
        verifyEnabled = true;

        sleeping = false;
        calibrated = false;

        operationMode = OperationMode.Normal_0;
        firmwareVersion = "N/A";
        logLevel = MorphoLogLevel.MORPHO_LOG_NOLOG;
        // Fields not assigned here keep their current values across reset: deviceId, retryCount,
        // helper, lastError, label, stopRequested, acquisitionMode, callbackMask and
        // detectionSource.
        logMode = MorphoLogMode.MORPHO_LOG_DISABLE;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private MorphoSession() {
    }

    private String deviceId = null;

    private int retryCount = 0;

    /**
     * Connected device
     */
    private MorphoDevice device = null;

    /**
     * Sensor helper
     */
    private MorphoSensor helper = null;

    /**
     * Update connection status
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Database instance
     */
    private MorphoDatabase database = null;

    /**
     * Connection status
     */
    private boolean connected = false;

    /**
     * SDK Flags
     */
    private SdkFlags flags = null;

    private boolean autoReset = true;

    private boolean paused = false;

    private int lastIndex = -1;

    private List<Object> items = null;

    private String firmwareVersion = "N/A";

    private int attempts = 0;

    private long delayMs = 0;

    private int retries = 0;

    private int connectionMode = 0;

    private long startTime = 0;

    private long endTime = 0;

    private String productName = "SAGEM PkComp";

    private long lastTime = 0;

    private int threshold = 5;

    private int counter = 0;

    public Coder getCoder() {
        return coder;
    }

    public void setCoder(Coder coder) {
        this.coder = coder;
    }

    private Coder coder = Coder.MORPHO_DEFAULT_CODER;

    private SecurityLevel securityLevel = SecurityLevel.FFD_SECURITY_LEVEL_LOW_HOST;

    private MatchingStrategy matchingStrategy = MatchingStrategy.MORPHO_STANDARD_MATCHING_STRATEGY;

    private StrategyAcquisitionMode acquisitionMode = StrategyAcquisitionMode.MORPHO_ACQ_EXPERT_MODE;

    private boolean checkQuality = true;

    private boolean debugMode = false;

    private boolean ready = true;

    private int sequence = 0;

    private MorphoLogLevel logLevel = MorphoLogLevel.MORPHO_LOG_NOLOG;

    private MorphoLogMode logMode = MorphoLogMode.MORPHO_LOG_DISABLE;

    private boolean scanEnabled = true;

    private boolean captureEnabled = true;

    private boolean matchEnabled = true;

    private boolean logEnabled = true;

    private boolean verifyEnabled = true;

    private boolean sleeping = false;

    private boolean calibrated = false;

    private OperationMode operationMode = OperationMode.Normal_0;

    /**
     * Bitwise OR of the image, enrollment, command, code quality and detection quality callback
     * flags into one int. No setter exists and reset leaves it unchanged.
     */
    private int callbackMask = CallbackMask.MORPHO_CALLBACK_IMAGE_CMD.getValue()
            | CallbackMask.MORPHO_CALLBACK_ENROLLMENT_CMD.getValue()
            | CallbackMask.MORPHO_CALLBACK_COMMAND_CMD.getValue()
            | CallbackMask.MORPHO_CALLBACK_CODEQUALITY.getValue()
            | CallbackMask.MORPHO_CALLBACK_DETECTQUALITY.getValue();

    /**
     * Package-private, so only classes in com.jalravik.core.state can read or change it directly.
     */
    DetectionMode2 detectionSource = DetectionMode2.SdkDetection;

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    private String sensorName = "";

    private int pendingIndex = -1;

    private int selectedIndex = -1;

    private int maxIndex = -1;

    private String lastError = "";

    private ArrayList<Object> pendingCommandsList = new ArrayList<>();

    private boolean busy = false;

    /**
     * volatile so a write from one thread is seen by another thread polling it.
     */
    private volatile boolean stopRequested = false;

    public MorphoDevice getDevice() {
        return device;
    }

    /**
     * Replaces only the device reference; the connected flag changes separately through
     * setConnected.
     */
    public void setDevice(MorphoDevice dev) {
        this.device = dev;
    }

    public int getCallbackMask() {
        return callbackMask;
    }

    public MatchingStrategy getMatchingStrategy() {
        return matchingStrategy;
    }

    public StrategyAcquisitionMode getAcquisitionMode() {
        return acquisitionMode;
    }

    private String label = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * reset does not clear this, so a helper set before a reset stays attached.
     */
    public MorphoSensor getHelper() { return helper; }

    public void setHelper(MorphoSensor helper) {
        this.helper = helper;
    }
}

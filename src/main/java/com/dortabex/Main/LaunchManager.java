/*
 * Sequences app startup. Each finished stage is reported to notifyFinish, which records it and
 * asks the listener to run the first step still pending: checkMj, then checkUploadData, then
 * initData, and finally startWebLoad once. The flags and the single listener live in one lazily
 * created shared instance, and addListener replaces any earlier listener.
 */
package com.dortabex.Main;

import com.dortabex.Util.Constants;

public class LaunchManager {
    public enum stageFinish {
        Other(0),
        CheckPremission(1),
        CheckMj(2),
        CheckUpload(3),
        ReStart(4),
        ReCheckUpload(5),
        InitData(6);

        private int mValue;

        stageFinish(int _value) {
            mValue = _value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns null for an id that matches no stage.
         */
        public static stageFinish fromId(int id) {
            for (stageFinish finish : values()) {
                if (finish.getValue() == id) {
                    return finish;
                }
            }
            return null;
        }
    }

    private static LaunchManager sInstance = null;
    public LaunchManager.IHubListener sListener;

    public boolean checkPremission = false;
    public static boolean checkMj = false;
    public boolean checkUpload = false;
    public boolean firstInto = false;
    public boolean initData = false;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static LaunchManager getInstance() {
        if (sInstance == null) {
            sInstance = new LaunchManager();
        }
        return sInstance;
    }

    public void addListener(LaunchManager.IHubListener listener) {
        sListener = listener;
    }

    /**
     * Other and CheckPremission match no case here, so they change no flag.
     */
    public void checkStage(stageFinish stage) {
        switch (stage) {
            case CheckMj:
                checkMj = true;
                break;
            case CheckUpload:
                checkUpload = true;
                break;
            // Clearing firstInto lets startWebLoad fire again. With the forced-launch constant,
            // both checks count as done, so the next pending step is initData or the web load.
            // Otherwise checkMj is cleared, so notifyFinish next asks for checkMj.
            case ReStart:
                if (Constants.IS_FORCE_LAUNCH_TO_LOAD_URL) {
                    checkUpload = true;
                    checkMj = true;
                } else {
                    checkMj = false;
                    checkUpload = true;
                }
                firstInto = false;
                break;
            case ReCheckUpload:
                checkUpload = true;
                break;
            case InitData:
                initData = true;
                break;
        }
    }

    /**
     * Example: after notifyFinish(CheckMj) with checkUpload still false, the listener gets
     * checkUploadData. Once all three flags are true, the first call starts the web load and sets
     * firstInto, so later calls do nothing until ReStart. Without a listener the stage is still
     * recorded.
     */
    public synchronized void notifyFinish(stageFinish stage) {
        checkStage(stage);
        if (sListener != null) {

            if (!checkMj) {
                sListener.checkMj();
            } else if (!checkUpload) {
                sListener.checkUploadData();
            } else if (!initData){
                sListener.initData();
            } else if (checkMj && checkUpload && !firstInto) {
                sListener.startWebLoad();
                firstInto = true;
            }
        }
    }

    public interface IHubListener {
        void checkMj();

        void checkUploadData();

        void startWebLoad();

        void initData();
    }
}

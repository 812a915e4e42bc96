/*
 * Drives a firmware update through five chained steps: download the requested version from the
 * source, parse and verify it as a Firmware, check the device connection, upload it, and start the
 * bootloader when the firmware has a firmware section. Each step reports progress 0 on entry,
 * calls the step listener when it succeeds, and then calls nextStep for the next step, either
 * directly or from a source or uploader callback. An error message ends the chain and leaves
 * status at PROCESS, because only step 4 sets DONE. The progress and step listeners have no
 * default, so both must be set before start.
 */
package com.brabenix.v8.firmware;

import com.brabenix.v8.source.SourceInterface;
import com.brabenix.v8.transfer.TransferInterface;

public class Controller {
    private static final int STATUS_INIT = 0;
    private static final int STATUS_PROCESS = 1;
    private static final int STATUS_DONE = 2;
    private int status;
    private OnProgressListener progressListener;
    private OnStepDoneListener stepListener;
    private OnErrorListener errorListener;
    private Firmware firmware;
    private final SourceInterface source;
    private final FirmwareUploader uploader;
    private String targetVersion;
    private final TransferInterface transfer;
    public Controller(SourceInterface source, TransferInterface transfer){
        status = STATUS_INIT;
        // Only the error listener gets a no-op default; calling the progress or step listener
        // while it is unset throws NullPointerException.
        errorListener = s -> {};
        this.source = source;
        this.uploader = new FirmwareUploader(transfer);
        this.transfer = transfer;
    }
    public boolean isConnected(){
        return transfer.isConnected();
    }
    public void start(String version){
        status = STATUS_PROCESS;
        targetVersion = version;
        nextStep(0);
    }
    private void nextStep(int step){
        switch (step){
            case 0:
                progressListener.onProgress(step, 0);
                // Source progress is forwarded tagged with the current step, and both source
                // listeners are set before downloadStart so that callbacks fired during the
                // download reach them.
                source.setOnProgressListener(progress -> progressListener.onProgress(step, progress));
                source.setOnDoneListener((firmwareData, failed) -> {
                    if(failed){
                        errorListener.onError("Файл на сайте не доступен");
                    } else {
                        // A finished download still fails if the source does not report the target
                        // version.
                        if(!source.hasVersion(targetVersion)){
                            errorListener.onError("Файл не доступен");
                        } else {
                            stepListener.onStepDone(step);
                            nextStep(step+1);
                        }
                    }
                });
                source.downloadStart(targetVersion);
                break;
            case 1:
                progressListener.onProgress(step, 0);
                // The Firmware is kept in a field because steps 3 and 4 use it.
                firmware = new Firmware(source.getData());
                if(firmware.isCorrupt()){
                    errorListener.onError("Прошивка повреждена, пробуйте очистить кэш приложения или выбрать другой файл");
                    // After corruption is reported, the source's cache is switched off and the
                    // chain stops here.
                    source.turnOffCache();
                } else {
                    if(!firmware.checksum()){
                        errorListener.onError("Некорректная прошивка, пробуйте очистить кэш приложения или выбрать другой файл");
                    } else {
                        stepListener.onStepDone(step);
                        nextStep(step+1);
                    }
                }
                break;
            case 2:
                progressListener.onProgress(step, 0);
                uploader.checkConnection();
                // The connection is judged by transfer.isConnected() after checkConnection, not by
                // any return value.
                if(transfer.isConnected()){
                    stepListener.onStepDone(step);
                    nextStep(step+1);
                } else {
                    errorListener.onError("Нет соединения с эхолотом");
                }
                break;
            case 3:
                progressListener.onProgress(step, 0);
                // The uploader's listeners are replaced each time this step runs, and its done
                // callback advances the chain to step 4.
                uploader.setOnProgressListener(progress -> progressListener.onProgress(step, progress));
                uploader.setOnErrorListener(message -> errorListener.onError(message));
                uploader.setOnDoneListener(data -> {
                    stepListener.onStepDone(step);
                    nextStep(step+1);
                });
                uploader.uploadFirmware(firmware);
                break;
            case 4:
                progressListener.onProgress(step, 0);
                // The bootloader is started only for firmware with a firmware section, but the
                // update counts as done either way.
                if(firmware.hasFirmwareSection()) uploader.runBootloader();
                setDone();
                stepListener.onStepDone(step);
                break;
        }
    }
    private void setDone(){
        status = STATUS_DONE;
    }
    public boolean isDone(){
        return status == STATUS_DONE;
    }
    public void setOnProgressListener(OnProgressListener listener){
        progressListener = listener;
    }
    public void setOnStepDoneListener(OnStepDoneListener listener){
        stepListener = listener;
    }
    public void setOnErrorListener(OnErrorListener listener){
        errorListener = listener;
    }
    public interface OnProgressListener {
        void onProgress(int step, int progress);
    }
    public interface OnStepDoneListener {
        void onStepDone(int step);
    }
    public interface OnErrorListener {
        void onError(String message);
    }
}

/*
 * Talks to a device over a TransferInterface: it opens the connection when needed, sends Command
 * objects and turns their replies into results. start launches an AsyncTask that reads sixteen
 * memory pages, 0x6B0 through 0x6BF, in the background, reporting progress after each page and
 * handing the joined bytes to the done listener, or calling the error listener when a reply is not
 * a memory answer. The listeners are read on the UI thread when progress or the result arrives, so
 * they should be set before start. getDescriptor and getPublicKey are single synchronous requests
 * on the calling thread.
 */
package com.brabenix.v8.firmware;

import android.os.AsyncTask;
import android.util.Log;

import com.brabenix.v8.transfer.TransferInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FirmwareReader {

    final TransferInterface transfer;

    public interface OnErrorListener {
        void onError(String message);
    }

    public interface OnProgressListener {
        void onProgress(int value);
    }

    public interface OnDoneListener {
        void onDone(byte[] data);
    }

    private OnErrorListener onErrorListener;
    private OnProgressListener onProgressListener;
    private OnDoneListener onDoneListener;

    private class ReadFirmwareTask extends AsyncTask<String, Integer, byte[]> {

        private int fuProgress = 0;
        /**
         * Message handed to the error listener when the read ends without data.
         */
        private String fuMessage = "Ошибка";

        private void fuNextProgress() {
            ++fuProgress;
            final int max = 16;
            // Sixteen pages map to 100 percent: after page 1 the value is 6, after page 8 it is
            // 50, after page 16 it is 100.
            publishProgress(fuProgress * 100 / max);
        }

        private void fuSendError(String message) {
            Log.e("fuSendError", message);
            fuMessage = message;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (onProgressListener != null) {
                onProgressListener.onProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(byte[] data) {
            // A null result means the read was aborted; AsyncTask calls this on the UI thread.
            if (data == null) {
                if (onErrorListener != null) {
                    onErrorListener.onError(fuMessage);
                }
            } else if (onDoneListener != null) {
                onDoneListener.onDone(data);
            }
        }

        @Override
        protected byte[] doInBackground(String[] filenames) {
            // Fixed 8192-byte buffer; the whole array is returned, so any space the answers leave
            // unfilled stays zero.
            ByteBuffer dst = ByteBuffer.allocate(1024 * 8);
            // read pages
            int startAddress = 0x6B0;
            int pageNum = startAddress;
            while (pageNum <= 0x6BF) { // from 0x6B0 to 0x6BF
                Command cmd = sendCommand(Command.create(Command.MEMORY_READ_COMMAND, pageNum, null));
                // The first reply whose command code is not MEMORY_ANSWER aborts the whole read,
                // discarding the pages already read.
                if (cmd.getCommand() != Command.MEMORY_ANSWER) {
                    return null;
                }
                dst.put(cmd.getData());
                fuNextProgress();
                ++pageNum;
            }
            return dst.array();
        }
    }

    public FirmwareReader(final TransferInterface transferInterface) {
        transfer = transferInterface;
    }

    public void start() {
        checkConnection();
        // If the connection attempt failed, start returns without running the task or calling any
        // listener.
        if (!transfer.isConnected())
            return;

        final ReadFirmwareTask task = new ReadFirmwareTask();
        task.execute("");
    }

    public void checkConnection() {
        if (!transfer.isConnected()) {
            // Try connect
            try {
                transfer.startConnection();
            } catch (IOException e) {
                // A failed connect is swallowed here; callers learn of it only through
                // isConnected.
                transfer.closeConnection();
            }
        }
    }

    public void setOnErrorListener(final OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnProgressListener(final OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setOnDoneListener(final OnDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    public Command sendCommand(final Command command) {
        byte[] responses;
        try {
            checkConnection();
            responses = transfer.sendData(command.getTransferBytes());
        } catch (IOException ex) {
            // A transport failure becomes an error Command instead of an exception, so callers
            // inspect the reply.
            return Command.createError("Разрыв соединения");
        }
        return Command.createFromResponse(responses);
    }

    public DeviceDescriptor getDescriptor() {
        final Command response = sendCommand(Command.createEmpty(Command.DESCRIPTOR_COMMAND));
        if (response.isError() || !(response.getCommand() == Command.DESCRIPTOR_ANSWER)) {
            // Errors and unexpected answers yield an empty descriptor rather than null.
            return DeviceDescriptor.createEmpty();
        }
        return DeviceDescriptor.createFromData(response.getData());
    }

    public String getPublicKey() {
        final Command response = sendCommand(Command.createEmpty(Command.PUBLIC_KEY_COMMAND));
        if (response.isError() || !(response.getCommand() == Command.PUBLIC_KEY_ANSWER)) {
            return "[Ошибка чтения ключа]";
        }
        // The reply payload is decoded as UTF-8 text.
        return new String(response.getData(), StandardCharsets.UTF_8);
    }

}

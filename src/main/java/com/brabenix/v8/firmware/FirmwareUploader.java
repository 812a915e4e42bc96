/*
 * Uploads a firmware image to a connected device over a TransferInterface and reports the outcome
 * through three listeners. uploadFirmware brings the link up, stores the firmware and starts a
 * background task. That task checks the image against the device descriptor, erases and writes the
 * operating-system, logo, font and current-state sections into fixed block ranges, and finally
 * rewrites block 107 with merged resource data. Every request goes through sendCommand, which
 * reconnects first and turns I/O failures into error replies. Progress percentages and the final
 * done-or-error call arrive on the main thread through the AsyncTask callbacks.
 */
package com.brabenix.v8.firmware;

import android.os.AsyncTask;
import android.util.Log;

import com.brabenix.v8.transfer.TransferInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

public class FirmwareUploader {

    /**
     * Set by uploadFirmware just before the task starts; the task reads every section it writes
     * from it.
     */
    private Firmware firmware;

    final TransferInterface transfer;

    /**
     * The task callbacks call each listener without a null check, so all three must be set before
     * uploadFirmware starts an upload.
     */
    private OnErrorListener onErrorListener;
    private OnProgressListener onProgressListener;
    private OnDoneListener onDoneListener;

    interface OnErrorListener{
        void onError(String error);
    }

    interface OnProgressListener{
        /**
         * Receives a whole percentage, computed as fuProgress * 100 / fuProgressMax.
         */
        void onProgress(int value);
    }

    interface OnDoneListener{
        /**
         * On success this class always passes null.
         */
        void onDone(String notify);
    }

    public FirmwareUploader(TransferInterface transfer){
        this.transfer = transfer;
    }

    /**
     * Returns without calling any listener when the connection can't be brought up; otherwise the
     * upload runs asynchronously and this returns at once.
     */
    public void uploadFirmware(Firmware firmware){
        checkConnection();
        if(!transfer.isConnected()){
            return;
        }
        this.firmware = firmware;
        new UploadFirmwareTask().execute("");
    }

    /**
     * A connect failure is swallowed: the connection is closed, and callers learn of it only
     * through isConnected or a failing send.
     */
    public void checkConnection(){
        if(!transfer.isConnected()){
            try {
                transfer.startConnection();
            } catch (IOException e) {
                transfer.closeConnection();
            }
        }
    }

    public void setOnErrorListener(OnErrorListener onErrorListener){
        this.onErrorListener = onErrorListener;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener){
        this.onProgressListener = onProgressListener;
    }

    public void setOnDoneListener(OnDoneListener onDoneListener){
        this.onDoneListener = onDoneListener;
    }

    private class UploadFirmwareTask extends AsyncTask<String, Integer, Integer> {

        /**
         * fuProgress counts completed erases, page writes and page reads; fuProgressMax is the
         * expected total, which fuInitProgressMax replaces before any step is counted.
         */
        private int fuProgress = 0;
        private int fuProgressMax = 9;
        private String fuMessage = "Ошибка";

        /**
         * Mirrors writeSection's step count so the bar ends at 100: each section adds one step per
         * erased block plus its data pages, capped at 16 pages per block. Example: a logo section
         * of 20 pages in blocks 108 to 115 adds 8 + min(20, 128) = 28. Sections not in the table
         * add nothing.
         */
        private void fuInitProgressMax(){
            fuProgressMax = 0;
            // section index, first block, last block
            int[] sectionspages = {
                    FirmwareSection.FIRMWARE_BASIC_ID,54,106,
                    FirmwareSection.FIRMWARE_PRO_ID,54,106,
                    FirmwareSection.LOGO_ID,108,115,
                    FirmwareSection.FONT_ID,116,125,
                    FirmwareSection.CURRENT_STATE_ID,126,126
            };
            for(int i = 0; i < firmware.getSectionsCount(); i++){
                FirmwareSection section = firmware.getSection(i);
                // Section 0 is not written when section 1 is there, so it isn't counted either.
                if(section.getIndex() == FirmwareSection.FIRMWARE_BASIC_ID
                        && firmware.getSectionById(FirmwareSection.FIRMWARE_PRO_ID) != null) continue;
                for(int j = 0; j < sectionspages.length; j+=3){
                    if(section.getIndex() == sectionspages[j]) {
                        fuProgressMax += sectionspages[j + 2] - sectionspages[j + 1] + 1;
                        fuProgressMax += Math.min(section.getDataPages(), (sectionspages[j + 2] - sectionspages[j + 1] + 1) * 16);
                        break;
                    }
                }
            }
            // Block 107 is always read and rewritten: one erase, 16 page reads and 16 page writes.
            fuProgressMax += 1 + 32;
        }

        /**
         * Integer percentage; fuProgressMax is at least 33, so it can't divide by zero. Example:
         * step 30 of 61 gives 3000 / 61 = 49.
         */
        private void fuNextProgress(){
            publishProgress(++fuProgress * 100 / fuProgressMax);
        }

        /**
         * Only records the message; the caller must still return a nonzero result for
         * onPostExecute to report it.
         */
        private void fuSendError(String text){
            Log.e("fuSendError", text);
            fuMessage = text;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            onProgressListener.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Both 1 and -1 from doInBackground count as failure here.
            if(result == 0) {
                onDoneListener.onDone(null);
            }else {
                onErrorListener.onError(fuMessage);
            }
        }

        /**
         * Returns 0 on success, 1 on a protocol or check failure, and -1 when a written section
         * fails its device-side check. The first failure stops the upload, so later sections stay
         * unwritten.
         */
        @Override
        protected Integer doInBackground(String... strings) {

            fuInitProgressMax();

            DeviceDescriptor deviceDescriptor = getDescriptor();
            // The image's hardware version must match the descriptor's byte for byte; the check is
            // skipped when the image has no such section.
            FirmwareSection section13 = firmware.getSectionById(FirmwareSection.HARDWARE_VERSION_ID);
            if(section13 != null){
                if(!Arrays.equals(section13.getData(), deviceDescriptor.getHardwareVersion())){
                    fuSendError("Версия платы не совпадает\n" +
                            Encoder.toHex(section13.getData()) + "\n" +
                            Encoder.toHex(deviceDescriptor.getHardwareVersion()));
                    return 1;
                }
            }

            FirmwareSection section14 = firmware.getSectionById(FirmwareSection.DEVICE_ID);
            if(section14 != null){
                // Only the first byte of the device id section is compared.
                if(section14.getData()[0] != deviceDescriptor.getDeviceId()){
                    fuSendError("Идентификатор устройства не совпадает");
                    return 1;
                }
            }

            // The pro build wins over the basic one; both go to blocks 54 to 106 with different
            // write commands, and only one is written.
            FirmwareSection sectionOs = firmware.getSectionById(FirmwareSection.FIRMWARE_PRO_ID);
            if(sectionOs == null){
                sectionOs = firmware.getSectionById(FirmwareSection.FIRMWARE_BASIC_ID);
            }
            if(sectionOs != null){
                int res = writeSection(sectionOs,
                        54,
                        106,
                        sectionOs.getIndex() == FirmwareSection.FIRMWARE_PRO_ID ? Command.MEMORY_PRO_COMMAND : Command.MEMORY_BASIC_COMMAND);
                if(res != 0) return res;
                //finalize sections os
                Command cmd = sendCommand(Command.create(Command.CRC_CHECK_COMMAND, 0, Encoder.putInvertUnsigned4Bytes(sectionOs.getLength())));
                // The check request sends the written OS section's length through
                // Encoder.putInvertUnsigned4Bytes, with address 0; any reply code other than
                // CRC_CHECK_ANSWER fails the upload.
                if(cmd.getCommand() != Command.CRC_CHECK_ANSWER){
                    fuSendError("Некорректный ответ от эхолота: " + Encoder.toHex(cmd.getCommand()));
                    return 1;
                }
                // Only a first data byte of CRC_VALID counts as success. CRC_INVALID gets its own
                // message.
                if(cmd.getData()[0] == Command.CRC_INVALID) {
                    fuSendError("Возникли ошибки при записи прошивки");
                    return 1;
                }
                if(cmd.getData()[0] != Command.CRC_VALID) {
                    fuSendError("Некорректный ответ от эхолота: " + Encoder.toHex(cmd.getCommand())
                            + " | " + Encoder.toHex(cmd.getData()));
                    return 1;
                }
            }

            FirmwareSection section9 = firmware.getSectionById(FirmwareSection.LOGO_ID);
            if(section9 != null){
                int res = writeSection(section9,
                        108,
                        115,
                        Command.MEMORY_WRITE_COMMAND);
                if(res != 0) return res;
                // Validation runs only when the descriptor says the device supports it; otherwise
                // a write that got MEMORY_ANSWER for every page counts as done.
                if(deviceDescriptor.isSupportValidator()){
                    if(!checkSection(section9)) return -1;
                }
            }

            FirmwareSection section10 = firmware.getSectionById(FirmwareSection.FONT_ID);
            if(section10 != null){
                int res = writeSection(section10,
                        116,
                        125,
                        Command.MEMORY_WRITE_COMMAND);
                if(res != 0) return res;
                if(deviceDescriptor.isSupportValidator()){
                    if(!checkSection(section10)) return -1;
                }
            }

            FirmwareSection section11 = firmware.getSectionById(FirmwareSection.CURRENT_STATE_ID);
            if(section11 != null){
                int res = writeSection(section11,
                        126,
                        126,
                        Command.MEMORY_WRITE_COMMAND);
                if(res != 0) return res;
                if(deviceDescriptor.isSupportValidator()){
                    if(!checkSection(section11)) return -1;
                }
            }

            // Block 107 is pages 1712 to 1727 (107 * 16 to 107 * 16 + 15). It is read first so
            // bytes that no resource section covers keep their current content after the block is
            // erased and rewritten.
            ByteBuffer containerBuffer = ByteBuffer.allocate(8192);
            for(int i = 1712; i <= 1727; i++){
                Command cmd = sendCommand(Command.create(Command.MEMORY_READ_COMMAND, i, null));
                if(cmd.getCommand() != Command.MEMORY_ANSWER) {
                    fuSendError("Ошибка чтения блока ресурсов");
                    return 1;
                }
                containerBuffer.put(cmd.getData());
                fuNextProgress();
            }

            // Resource sections are copied in at absolute offsets, which leave the buffer position
            // unchanged; a later section that overlaps an earlier one overwrites it.
            for(int i = 0; i < firmware.getSectionsCount(); i++){
                FirmwareSection section = firmware.getSection(i);
                if(section.isResource()){
                    byte[] data = section.getData();
                    for(int j = 0; j < data.length; j++){
                        containerBuffer.put(section.getResourceOffset() + j, data[j]);
                    }
                }
            }

            // The record spans 512 bytes from offsetrec: the CRC covers offsetrec to offsetrec +
            // 507, so it includes the marker and the field at +488, and is stored at +508. It is
            // written only when an OS section was written in this run.
            if(sectionOs != null){
                // signed record: marker, 0xFFFFFFFF field, then CRC32 of the first 508 bytes
                int offsetrec = FirmwareSection.getResourceOffsetById(FirmwareSection.TABLE_SERVICE);
                Encoder.writeLongToByteBuffer(containerBuffer, 0xAABBCCDDL, offsetrec);
                Encoder.writeLongToByteBuffer(containerBuffer, 0xFFFFFFFFL, offsetrec + 488);
                CRC32 crc32 = new CRC32();
                for(int i = 0; i < 508; i++) {
                    crc32.update(containerBuffer.get(offsetrec + i));
                }
                Encoder.writeLongToByteBuffer(containerBuffer, crc32.getValue(), offsetrec + 508);
            }

            // Written last, after all other sections, through the same erase-and-write path.
            FirmwareSection section100 = new FirmwareSection(FirmwareSection.RESOURCES, containerBuffer);
            int res = writeSection(section100,
                    107,
                    107,
                    Command.MEMORY_WRITE_COMMAND);

            return res;
        }

        /**
         * Erases every block from pageMin to pageMax, then writes pages from pageMin * 16 onward,
         * one page per data page, capped at the range's capacity so extra pages are not written.
         * Example: 20 pages into blocks 108 to 115 go to addresses 1728 to 1747.
         */
        private int writeSection(FirmwareSection section, int pageMin, int pageMax, byte writeCommand){
            for(int i = pageMin; i <= pageMax; i++){
                Command cmd = sendCommand(Command.create(Command.CLEAR_BLOCK_COMMAND, i, null));
                if(cmd.getCommand() != Command.CLEAR_BLOCK_ANSWER) {
                    fuSendError("Ошибка очистки блока. " + section.getName());
                    return 1;
                }
                fuNextProgress();
            }
            int pgMin = pageMin * 16;
            int pgMax = Math.min(pgMin + section.getDataPages() - 1, pageMax * 16 + 15);
            for(int i = pgMin; i <= pgMax; i++){
                // getDataPage takes the page index within the section, not the device address.
                byte[] page = section.getDataPage(i - pgMin);
                Command cmd = sendCommand(Command.create(writeCommand, i, page));
                if(cmd.getCommand() != Command.MEMORY_ANSWER) {
                    // The reply data is turned into text with the platform default charset.
                    fuSendError("Ошибка записи страницы. "
                            + section.getName() + ". Адрес: " + i
                            + ". Ответ: " + (cmd.getData() == null ? "null" : new String(cmd.getData())));
                    return 1;
                }
                fuNextProgress();
            }
            return 0;
        }

        /**
         * Asks the device to validate the section given by its index; the invalid and
         * unknown-section codes get their own messages, and any other byte is reported raw.
         */
        private boolean checkSection(FirmwareSection section){
            Command cmd = sendCommand(Command.create(Command.CRC_SECTION_COMMAND, section.getIndex(), null));
            if(cmd.getCommand() != Command.CRC_SECTION_ANSWER) {
                fuSendError("Некорректный ответ от эхолота: " + Encoder.toHex(cmd.getCommand()));
                return false;
            }
            if(cmd.getData()[0] == Command.CRC_SECTION_INVALID) {
                fuSendError("Возникли ошибки при записи прошивки");
                return false;
            }
            if(cmd.getData()[0] == Command.CRC_UNKNOWN_SECTION) {
                fuSendError("Неизвестная секция");
                return false;
            }
            if(cmd.getData()[0] != Command.CRC_SECTION_VALID) {
                fuSendError("Некорректный ответ от эхолота: " + Encoder.toHex(cmd.getCommand())
                        + " | " + Encoder.toHex(cmd.getData()));
                return false;
            }
            return true;
        }

    }

    /**
     * checkConnection runs before every send so a dropped link is reopened. An IOException from
     * sending becomes an error Command instead of propagating, so callers only test reply codes.
     */
    public Command sendCommand(Command query){
        byte[] data;
        try {
            checkConnection();
            data = transfer.sendData(query.getTransferBytes());
        }catch (IOException e){
            return Command.createError("Разрыв соединения");
        }
        return Command.createFromResponse(data);
    }

    /**
     * Any error or wrong reply yields DeviceDescriptor.createEmpty rather than null, so
     * doInBackground uses the result without a null check.
     */
    public DeviceDescriptor getDescriptor(){
        Command cmd = sendCommand(Command.createEmpty(Command.DESCRIPTOR_COMMAND));
        if(cmd.isError() || cmd.getCommand() != Command.DESCRIPTOR_ANSWER){
            return DeviceDescriptor.createEmpty();
        }
        return DeviceDescriptor.createFromData(cmd.getData());
    }

    /**
     * Returns placeholder text instead of throwing on failure; the key bytes are decoded as UTF-8.
     */
    public String getPublicKey() {
        Command cmd = sendCommand(Command.createEmpty(Command.PUBLIC_KEY_COMMAND));
        if(cmd.isError() || cmd.getCommand() != Command.PUBLIC_KEY_ANSWER){
            return "[Ошибка чтения ключа]";
        }
        return new String(cmd.getData(), StandardCharsets.UTF_8);
    }

    /**
     * The reply is ignored, so neither success nor failure is reported.
     */
    public void runBootloader(){
        sendCommand(Command.createEmpty(Command.BOOTLOADER_COMMAND));
    }

}

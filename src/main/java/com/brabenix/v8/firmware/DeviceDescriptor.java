/*
 * Parses the device's descriptor bytes into an id, a three-byte hardware version, a UTF-8 name and
 * a flags byte whose first flag being clear makes updateCorrect true.
 */
package com.brabenix.v8.firmware;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class DeviceDescriptor {
    final byte deviceId;
    final byte[] hardwareVersion;
    final String name;
    final boolean[] flags;
    final boolean updateCorrect;

    private DeviceDescriptor(byte deviceId, byte[] hardwareVersion, String name, byte flagsByte){
        this.deviceId = deviceId;
        this.hardwareVersion = hardwareVersion;
        this.name = name;
        flags = Encoder.byteToBooleanArray(flagsByte);
        updateCorrect = !flags[0];
    }
    public static DeviceDescriptor createFromData(byte[] data){
        // The name takes bytes 4 through length-2; for example, 10 bytes give a 5-byte name and
        // take the flags from byte 9. Fewer than 5 bytes make the allocation size negative, and
        // allocate throws.
        ByteBuffer buffer = ByteBuffer.allocate(data.length - 1 - 4);
        buffer.put(data, 4, buffer.limit());
        return new DeviceDescriptor(
                data[0],
                new byte[] {data[1], data[2], data[3]},
                new String(buffer.array(), StandardCharsets.UTF_8),
                data[data.length-1]);
    }
    public static DeviceDescriptor createEmpty(){
        // A flags byte of 0 gives all-false flags, so an empty descriptor reports updateCorrect as
        // true.
        return new DeviceDescriptor((byte)0x00, new byte[]{}, "", (byte)0x00);
    }
    public byte getDeviceId() {
        return deviceId;
    }
    public byte[] getHardwareVersion() {
        return hardwareVersion;
    }
    public String getName() {
        return name;
    }
    public boolean isUpdateCorrect() {
        return updateCorrect;
    }
    /**
     * Returns false whatever descriptor data was parsed.
     */
    public boolean isSafeFirmware() {
        return false;
    }
    public boolean isSupportValidator() {
        return false;
    }
}

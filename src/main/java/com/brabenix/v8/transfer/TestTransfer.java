/*
 * Simulates the device side of the link without hardware: sendData parses each outgoing frame into
 * a Command and returns the transfer bytes of a canned answer chosen by its command code. The
 * connection methods only toggle a flag, and sendData never checks it, so replies come back
 * whether or not startConnection was called.
 */
package com.brabenix.v8.transfer;

import android.app.PendingIntent;

import com.brabenix.v8.firmware.Command;

public class TestTransfer implements TransferInterface {
    private boolean deviceConnected = false;
    private PendingIntent permissionIntent;
    private double res;

    @Override
    public void startConnection() throws SecurityException {
        deviceConnected = true;
    }

    @Override
    public byte[] sendData(byte[] message) {
        // Parses the outgoing frame into a Command so its command code can be matched below.
        Command cmd = Command.createFromResponse(message);
        if (cmd.getCommand() == Command.ERROR_ANSWER) {
            // An error frame is answered with a new error built from its data bytes, decoded as
            // text in the platform default charset.
            return Command.createError(new String(cmd.getData())).getTransferBytes();
        }
        // tmp stays null when no branch below matches, which selects the unknown-command reply at
        // the end.
        Command tmp = null;
        if (cmd.getCommand() == Command.DESCRIPTOR_COMMAND) {
            tmp = Command.create(Command.DESCRIPTOR_ANSWER, 0, "".getBytes());

        }
        if (cmd.getCommand() == Command.PUBLIC_KEY_COMMAND) {
            tmp = Command.create(Command.PUBLIC_KEY_ANSWER, 0, "Содержание публичного ключа".getBytes());
        }
        if (cmd.getCommand() == Command.MEMORY_BASIC_COMMAND) {
            tmp = Command.create(Command.MEMORY_ANSWER, 0, null);
        }
        if (cmd.getCommand() == Command.MEMORY_PRO_COMMAND) {
            tmp = Command.create(Command.MEMORY_ANSWER, 0, null);
        }
        if (cmd.getCommand() == Command.MEMORY_WRITE_COMMAND) {
            tmp = Command.create(Command.MEMORY_ANSWER, 0, null);
        }
        if (cmd.getCommand() == Command.MEMORY_READ_COMMAND) {
            // Read requests get 512 zero bytes as the simulated block contents.
            tmp = Command.create(Command.MEMORY_ANSWER, 0, new byte[512]);
        }
        if (cmd.getCommand() == Command.CLEAR_BLOCK_COMMAND) {
            tmp = Command.create(Command.CLEAR_BLOCK_ANSWER, 0, null);
        }
        if (cmd.getCommand() == Command.CRC_CHECK_COMMAND) {
            // CRC checks report a valid result, so verification steps succeed against this stub.
            tmp = Command.create(Command.CRC_CHECK_ANSWER, 0, new byte[]{Command.CRC_VALID});
        }
        if (cmd.getCommand() == Command.CRC_SECTION_COMMAND) {
            tmp = Command.create(Command.CRC_SECTION_ANSWER, 0, new byte[]{Command.CRC_SECTION_VALID});
        }
        if (tmp != null) {
            // busy work before replying
            double x=Math.random();
            for (int i=0;i<100000;i++){
                x=x+Math.cos(Math.random());
            }
            res=x;
            return tmp.getTransferBytes();
        } else return Command.createUnknown().getTransferBytes();
    }

    @Override
    public boolean isConnected() {
        return deviceConnected;
    }

    @Override
    public void closeConnection() {
        deviceConnected = false;
    }
}

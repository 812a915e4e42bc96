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
        Command cmd = Command.createFromResponse(message);
        if (cmd.getCommand() == 4) {
            return Command.createError(new String(cmd.getData())).getTransferBytes();
        }
        Command tmp = null;
        if (cmd.getCommand() == 0) {
            tmp = Command.create((byte) 1, 0, "".getBytes());

        }
        if (cmd.getCommand() == 15) {
            tmp = Command.create((byte) -15, 0, "Содержание публичного ключа".getBytes());
        }
        if (cmd.getCommand() == 18) {
            tmp = Command.create((byte) 12, 0, null);
        }
        if (cmd.getCommand() == 19) {
            tmp = Command.create((byte) 12, 0, null);
        }
        if (cmd.getCommand() == 11) {
            tmp = Command.create((byte) 12, 0, null);
        }
        if (cmd.getCommand() == 10) {
            tmp = Command.create((byte) 12, 0, new byte[512]);
        }
        if (cmd.getCommand() == 2) {
            tmp = Command.create((byte) 3, 0, null);
        }
        if (cmd.getCommand() == 16) {
            tmp = Command.create((byte) 17, 0, new byte[]{(byte) 0xA5});
        }
        if (cmd.getCommand() == 21) {
            tmp = Command.create((byte) 22, 0, new byte[]{(byte) 0xA5});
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

/*
 * Declares the transport contract: open a connection, exchange one request frame for one reply
 * frame, query the connection state and close it.
 */
package com.brabenix.v8.transfer;

import java.io.IOException;

public interface TransferInterface {
    public void startConnection() throws IOException;
    public byte[] sendData(byte[] message) throws IOException;
    public boolean isConnected();
    public void closeConnection();
}

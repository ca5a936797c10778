// Stand-in for the Sunmi printer SDK's printer service (the SDK is not on Maven Central and drives
// a device): just the calls the app makes. See InnerPrinterManager for what it does here.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public interface SunmiPrinterService {
    void enterPrinterBuffer(boolean clean) throws RemoteException;

    /**
     * Callbacks are typed Object here and are never called; the SDK's methods take its own
     * result-callback type.
     */
    void printerInit(Object callback) throws RemoteException;

    void setAlignment(int alignment, Object callback) throws RemoteException;

    void setFontSize(float fontSize, Object callback) throws RemoteException;

    void printText(String text, Object callback) throws RemoteException;

    void lineWrap(int lines, Object callback) throws RemoteException;

    void commitPrinterBuffer() throws RemoteException;

    void exitPrinterBuffer(boolean commit) throws RemoteException;
}

// Stand-in for the Sunmi printer SDK (not on Maven Central; it binds to the printer service of a
// Sunmi device). Binding hands the callback a printer that writes each committed print job to the
// log, under the tag "SunmiPrinter".
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.util.Log;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        // Calls onConnected at once, before bindService returns, ignores the context and never
        // calls onDisconnected; the Sunmi SDK binds to a service on the device and reports the
        // connection later.
        callback.onConnected(new LogPrinter());
        return true;
    }

    /** Keeps the text of a job until it is committed; styles change nothing in the log. */
    private static class LogPrinter implements SunmiPrinterService {
        private final StringBuilder buffer = new StringBuilder();

        @Override
        public void enterPrinterBuffer(boolean clean) {
            if (clean) buffer.setLength(0);
        }

        @Override
        public void printerInit(Object callback) {
        }

        @Override
        public void setAlignment(int alignment, Object callback) {
        }

        @Override
        public void setFontSize(float fontSize, Object callback) {
        }

        @Override
        public void printText(String text, Object callback) {
            buffer.append(text);
        }

        @Override
        public void lineWrap(int lines, Object callback) {
            buffer.append("\n".repeat(lines));
        }

        @Override
        public void commitPrinterBuffer() {
            if (buffer.length() > 0) Log.i("SunmiPrinter", buffer.toString());
            buffer.setLength(0);
        }

        @Override
        public void exitPrinterBuffer(boolean commit) {
            if (commit) commitPrinterBuffer();
        }
    }
}

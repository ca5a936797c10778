// Stand-in for the Sunmi printer SDK's binding error: see InnerPrinterManager.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
}

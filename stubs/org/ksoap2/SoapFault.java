package org.ksoap2;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SOAP Fault: its message is the fault's text.
 */
public class SoapFault extends IOException {

    /**
     * ksoap2's SoapFault is built empty and filled when parsed, and it also keeps faultcode,
     * faultactor and detail; this one holds only the fault's text.
     */
    public SoapFault(String faultString) {
        super(faultString);
    }
}

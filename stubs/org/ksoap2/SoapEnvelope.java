package org.ksoap2;

/**
 * Stand-in for ksoap2's SOAP envelope, which no reachable registry serves: the body read from a
 * reply.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The Body's first element as read by parse, or the SoapFault it held. */
    public Object bodyIn;

    /** Only SOAP 1.1 is written and read, whatever the version. */
    public SoapEnvelope(int version) {
    }
}

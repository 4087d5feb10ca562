package org.ksoap2;

/**
 * Stand-in for ksoap2's SOAP envelope, which no reachable registry serves: the SOAP version and the
 * body read from a reply.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    /** The Body's first element as read by parse, or the SoapFault it held. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}

package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's SoapPrimitive: an element that holds text.
 */
public class SoapPrimitive {

    private final String value;

    /**
     * ksoap2's SoapPrimitive is built from a namespace, a name and a value; this one keeps only
     * the text.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

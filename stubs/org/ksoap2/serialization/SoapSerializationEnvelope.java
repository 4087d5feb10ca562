package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject as a SOAP 1.1 request and
 * reads a reply. An element with child elements is read as a SoapObject, one with text as a
 * SoapPrimitive and an empty one as a SoapObject named "anyType" with no properties.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Writes properties in their object's namespace, as .NET services expect. */
    public boolean dotNet;

    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject object) {
        bodyOut = object;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writeElement(writer, bodyOut.namespace, bodyOut.name, bodyOut);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        writer.startTag(namespace, name);
        if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            for (int i = 0; i < object.getPropertyCount(); i++)
                writeElement(writer, dotNet ? object.namespace : "", object.propertyNames.get(i), object.getProperty(i));
        } else if (value != null) {
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        // Elements ahead of Body, such as a Header, are read and dropped here, whereas ksoap2
        // keeps a Header's elements in headerIn.
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName()))
            readElement(parser);
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        Object body = readElement(parser);
        bodyIn = fault ? new SoapFault(((SoapObject) body).getPropertyAsString("faultstring")) : body;
    }

    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(namespace, name);
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null)
            return object;
        return text.length() == 0 ? new SoapObject(namespace, "anyType") : new SoapPrimitive(text.toString());
    }

    /**
     * The first property of the body read, or null when it has none; a Fault is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        SoapObject body = (SoapObject) bodyIn;
        // A body with several properties gives only the first here, whereas ksoap2 returns them
        // all in a Vector; a null bodyIn throws here, whereas ksoap2 returns null.
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }
}

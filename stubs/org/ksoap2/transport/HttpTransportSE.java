package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ksoap2's HTTP transport: POSTs the envelope's request and reads the reply into it.
 */
public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        // This stub sets no connect or read timeout, unlike ksoap2, which applies 20 seconds by
        // default.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            // Unlike ksoap2, which sends application/soap+xml and no SOAPAction header for a SOAP
            // 1.2 envelope, this stub always sends the SOAP 1.1 headers.
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                XmlSerializer writer = Xml.newSerializer();
                writer.setOutput(out, "UTF-8");
                envelope.write(writer);
                writer.flush();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                throw new IOException("HTTP " + status);
            try (InputStream reply = in) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(reply, null);
                envelope.parse(parser);
            } catch (XmlPullParserException e) {
                if (status >= 400)
                    throw new IOException("HTTP " + status, e);
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }
}

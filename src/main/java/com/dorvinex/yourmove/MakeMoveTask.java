/*
 * Sends one MoveRequest to the SOAP MakeAMove operation in the background and reports the outcome
 * to a SubmitResultListener. The request carries the move, the move count, resign and draw flags
 * and a message. doInBackground builds it, posts it to MyApplication.serviceUrl and returns the
 * response's text, or an exception's message on failure. onPostExecute passes that text, or null
 * when no request was given, to the listener.
 */
package com.dorvinex.yourmove;

import android.os.AsyncTask;

import com.dorvinex.yourmove.g.ServerResult;
import com.dorvinex.yourmove.ui.SubmitResultListener;
import com.dorvinex.yourmove.h.AppUtils;
import com.dorvinex.yourmove.vo.MoveRequest;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MakeMoveTask extends AsyncTask<MoveRequest, String, String> {

    /**
     * May be null, in which case results are dropped.
     */
    private final SubmitResultListener listener;

    public MakeMoveTask(SubmitResultListener listener) {
        this.listener = listener;
    }

    /**
     * build a MoveRequest SoapObject for make move(s) service
     */
    private static SoapObject buildMoveRequest(MoveRequest moveRequest) {
        final String NAMESPACE = "http://www.bennedik.com/webservices/XfccBasic";
        final String METHOD_NAME = "MakeAMove";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("username", moveRequest.username);
        request.addProperty("password", moveRequest.password);
        // Numbers and flags are boxed for addProperty; the property names must match the service's
        // parameter names.
        request.addProperty("gameId", Integer.valueOf(moveRequest.gameId));
        request.addProperty("resign", Boolean.valueOf(moveRequest.resign));
        request.addProperty("acceptDraw", Boolean.valueOf(moveRequest.acceptDraw));
        request.addProperty("offerDraw", Boolean.valueOf(moveRequest.offerDraw));
        request.addProperty("claimDraw", Boolean.valueOf(moveRequest.claimDraw));
        request.addProperty("movecount", Integer.valueOf(moveRequest.moveCount));
        request.addProperty("myMove", moveRequest.move);
        request.addProperty("myMessage", moveRequest.message);

        return request;
    }

    /**
     * submit a move request to webservice
     */
    @Override
    protected String doInBackground(MoveRequest... params) {
        // Null here makes onPostExecute report null to the listener.
        if (params == null || params.length == 0)
            return null;
        final String SOAP_ACTION = "http://www.bennedik.com/webservices/XfccBasic/MakeAMove";
        String resultData;
        try {
            AppUtils.doNothing("send move " + params[0].move);
            SoapObject request = buildMoveRequest(params[0]);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(
                    MyApplication.serviceUrl);
            transport.call(SOAP_ACTION, envelope);

            Object responseObject = envelope.getResponse();
            AppUtils.doNothing("response " + responseObject.toString());
            // The reply's text is returned directly on success.
            return responseObject.toString();

        } catch (SoapFault e) {
            e.printStackTrace();
            resultData = e.getMessage();
        } catch (IllegalArgumentException e) {
            resultData = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            resultData = e.getMessage();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            resultData = e.getMessage();
        }
        AppUtils.doNothing("result data " + resultData);
        return resultData;
    }

    @Override
    protected void onPostExecute(String result) {
        // Null is forwarded without calling super.
        if (result == null) {
            if (listener != null)
                listener.onSubmitResult(null);
            return;
        }
        super.onPostExecute(result);
        if (listener != null) {
            boolean found = false;
            // Both branches hand the listener a string equal to result; the ServerResult match
            // only decides which branch runs.
            for (ServerResult serverResult : ServerResult.values()) {
                if (serverResult.toString().equals(result)) {
                    listener.onSubmitResult(serverResult.toString());
                    found = true;
                    break;
                }
            }
            if (!found)
                listener.onSubmitResult(result);
        }
    }
}

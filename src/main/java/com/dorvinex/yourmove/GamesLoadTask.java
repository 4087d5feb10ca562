/*
 * Fetches the user's games in the background from the SOAP GetMyGames operation, using the
 * credentials and service URL held in MyApplication. parseGames turns each returned game into a
 * GameResult, computes the final position of each ongoing game and sorts the list. It then
 * publishes the list and positions into MyApplication's static fields. After a successful fetch
 * the raw response is serialized and written to the "games" table, so without network the stored
 * bytes can be parsed back and put through the same parseGames path. doInBackground returns "" on
 * success, "cache" or "nointernet" from the offline path, or a localized error text. onPostExecute
 * hands that string to the listener.
 */
package com.dorvinex.yourmove;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import chess.game.ChessGame;
import com.dorvinex.yourmove.f.GamesDatabaseHelper;
import com.dorvinex.yourmove.ui.LoginCallback;
import com.dorvinex.yourmove.h.AppUtils;
import com.dorvinex.yourmove.vo.GameOutcome;
import com.dorvinex.yourmove.vo.GameResult;
import mobile.chess.base.engine.EngineFacade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GamesLoadTask extends AsyncTask<String, String, String> {

    /**
     * May be null, in which case the result is dropped.
     */
    private final LoginCallback listener;
    private final Context context;

    public GamesLoadTask(LoginCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Returns the unescaped property value if it contains HTML entities,
     * null otherwise.
     */
    private static String getDecodedProperty(SoapObject soapObject,
                                             String fieldName) {
        // Returns null when the property is absent or has no '&', so the caller keeps the value
        // FieldParser already set; "A &amp; B" becomes "A & B".
        if (soapObject.hasProperty(fieldName)) {
            String fieldValue = soapObject.getPropertyAsString(fieldName);
            if (fieldValue.contains("&")) {
                return StringEscapeUtils.unescapeHtml4(fieldValue);
            }
        }
        return null;
    }

    /**
     * Computes the final position of an ongoing game from its moves.
     *
     * @param result
     * @return computed position as String
     */
    private static String computePosition(GameResult result) {
        // Stays "" for finished games, empty or "anyType" moves, and move text the engine rejects.
        String position = "";
        if (result.result == GameOutcome.Ongoing) {
            String moves = result.moves;
            if (!TextUtils.isEmpty(moves) && !moves.startsWith("anyType")) {
                try {
                    EngineFacade
                            .loadPgn("[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n[Result \"*\"]\n\n" + moves);
                    // Loading replaces the engine's shared game, so whatever game it held before
                    // is lost.
                    ChessGame game = EngineFacade.game;
                    if (game != null) {
                        // switch to final position
                        game.gotoLastMove();
                        // The position is read only after jumping to the last move, so it reflects
                        // the game as it stands now.
                        position = EngineFacade.getPosition();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return position;
    }

    /**
     * Parses games SoapObject into Java Objects, and stores them into
     * MyApplication
     */
    private static void parseGames(SoapObject result) {
        // Both collections are built locally and assigned to MyApplication only after the loop and
        // sort.
        List<GameResult> parsedGames = new ArrayList<>();
        Map<Integer, String> decodedPositions = new HashMap<>();
        for (int i = 0; i < result.getPropertyCount(); i++) {
            GameResult parsedResult = new GameResult();
            SoapObject gameResult = (SoapObject) result.getProperty(i);
            // A game whose field text fails to convert (bad number or outcome name) is logged and
            // left out of both the list and the position map.
            try {
                // The SoapObject's toString form is fed to the name=value; parser.
                FieldParser.populateFields(gameResult.toString(), parsedResult);
                if (gameResult.hasProperty("moves")) {
                    // moves is overwritten with the raw property value, or "" when the property is
                    // missing.
                    parsedResult.moves = gameResult
                            .getPropertyAsString("moves");
                } else
                    parsedResult.moves = "";
                String whiteField = getDecodedProperty(gameResult, "white");
                if (whiteField != null)
                    parsedResult.white = whiteField;
                String blackField = getDecodedProperty(gameResult, "black");
                if (blackField != null)
                    parsedResult.black = blackField;
                parsedGames.add(parsedResult);
                String position = computePosition(parsedResult);
                // Keyed by game id; a repeated id replaces the earlier position.
                decodedPositions.put(Integer.valueOf(parsedResult.id), position);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(parsedGames, new GameResultComparator());
        MyApplication.games = parsedGames;
        MyApplication.positionByGameId = decodedPositions;
    }

    /**
     * Loads the cached games response from the database and parses it.
     *
     * @return "cache" if cached games were loaded, "nointernet" otherwise
     */
    private String loadCachedGames() {
        // SQLite cache
        GamesDatabaseHelper dbHelper = new GamesDatabaseHelper(context); // database
        // handle
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only column 0 of the first row is read.
        Cursor cursor = db.query("games", null, null, null, null, null, null);
        // Remains "nointernet" when there is no row, the blob is null or any step throws.
        String status = "nointernet";
        try {
            if (cursor != null && cursor.moveToNext()) {
                // read from database to object
                byte[] data = cursor.getBlob(0);
                if (data != null)// has cache
                {
                    SoapSerializationEnvelope serializationEnvelope = deserializeEnvelope(data);
                    // bodyIn holds the games object that was written into the envelope when it was
                    // cached.
                    SoapObject result = (SoapObject) serializationEnvelope.bodyIn;
                    parseGames(result);
                    status = "cache";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor and helper are closed whether parsing succeeded or not.
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
        return status;
    }

    /**
     * serializes a SoapObject into a byte array
     */
    private byte[] serializeEnvelope(SoapObject result) {
        // Wrapping the response as the outgoing object of a SOAP 1.1 envelope makes write emit
        // full envelope XML, which deserializeEnvelope parses back.
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        soapEnvelope.setOutputSoapObject(result);
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        try {
            serializer.setOutput(outBytes, "UTF-8");
            soapEnvelope.write(serializer);
            serializer.flush();
        } catch (Exception e) {
            // Errors are only logged; whatever bytes were written, possibly none, are returned.
            e.printStackTrace();
        }
        return outBytes.toByteArray();
    }

    private SoapSerializationEnvelope deserializeEnvelope(byte[] data) {
        SoapSerializationEnvelope serializationEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            serializationEnvelope.parse(parser);
        } catch (Exception e) {
            // Parse errors are only logged and the envelope is returned anyway.
            e.printStackTrace();
        }
        return serializationEnvelope;
    }

    /**
     * loads games from the server when the network is available, otherwise
     * loads last seen games from cache.
     */
    @Override
    protected String doInBackground(String... params) {
        // Stays this login-error text if the call returns no result.
        String errorMessage = context.getString(R.string.possible_login_error);
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                final String NAMESPACE = "http://www.bennedik.com/webservices/XfccBasic";
                final String METHOD_NAME = "GetMyGames";
                final String SOAP_ACTION = "http://www.bennedik.com/webservices/XfccBasic/GetMyGames";
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("username", MyApplication.username);
                request.addProperty("password", MyApplication.password);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // The dotNet flag makes ksoap2 encode the request in the form .NET web services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transport = new HttpTransportSE(
                        MyApplication.serviceUrl);
                transport.call(SOAP_ACTION, envelope);
                SoapObject result = (SoapObject) envelope.getResponse();
                if (result != null) {
                    parseGames(result);
                    // SQLite cache
                    GamesDatabaseHelper dbHelper = new GamesDatabaseHelper(
                            context); // database handle
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("data", serializeEnvelope(result));
                    // With no where clause, every existing row of "games" receives the new data.
                    db.update("games", values, null, null);
                    dbHelper.close();
                    // An empty string tells the listener the games loaded.
                    errorMessage = "";
                }
                return errorMessage;
            } catch (SoapFault e) {
                e.printStackTrace();
                return context.getString(R.string.error_unknown);
            } catch (IOException e) {
                e.printStackTrace();
                return context
                        .getString(R.string.possible_login_error);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return context.getString(R.string.error_unknown);
            }
        }
        // try to load last seen games
        else {
            // Without network the last stored response is used instead.
            return loadCachedGames();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onLoginResult(result);
    }

}

/*
 * Translates text with a blocking HTTPS GET to the Google Translate v2 endpoint and returns the
 * first translation as plain text. It returns null on any failure.
 */
package com.renrirel.knownuggetssdk;

import android.text.Html;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class TranslateService {
    public String translateText(String apiKey, String text, String sourceLanguage, String targetLanguage) {
        StringBuilder sb = new StringBuilder();
        HttpsURLConnection httpsURLConnection = null;
        BufferedReader bufferedReader = null;
        try {
            // URL-encodes the text so spaces and symbols survive in the query string.
            String encodedText = URLEncoder.encode(text, "UTF-8");
            URL url = new URL("https://www.googleapis.com/language/translate/v2?key=" + apiKey + "&q=" + encodedText + "&target=" + targetLanguage);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // A non-200 reply is read from the error stream, so its JSON body can still be parsed
            // and rejected by the "error" check below.
            InputStream responseStream = httpsURLConnection.getResponseCode() == 200 ? httpsURLConnection.getInputStream() : httpsURLConnection.getErrorStream();
            bufferedReader = new BufferedReader(new InputStreamReader(responseStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            JsonElement element = new JsonParser().parse(sb.toString());
            // A reply that isn't a JSON object falls through to null.
            if (element.isJsonObject()) {
                JsonObject asJsonObject = element.getAsJsonObject();
                if (asJsonObject.get("error") == null) {
                    // Reads data.translations[0].translatedText and decodes HTML entities with
                    // Html.fromHtml, so for example &amp; comes back as &.
                    return Html.fromHtml(asJsonObject.get("data").getAsJsonObject().get("translations").getAsJsonArray().get(0).getAsJsonObject().get("translatedText").getAsString()).toString();
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }
}

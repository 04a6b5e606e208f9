package com.meldatia.sahara.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Reads the answer of a prepared HTTP connection.
 */
public class HttpUtil {

    /**
     * Sends the request the connection was set up for and returns the response body as text.
     * Only a 2xx answer is read; any other status gives null, which TwitterAPI treats as no data.
     * The connection is disconnected afterwards.
     *
     * @param httpURLConnection connection with method, headers and any body already set.
     * @return the response body, or null for a non-2xx status.
     * @throws IOException when the connection or the read fails.
     */
    public String getHttpResponse(HttpURLConnection httpURLConnection) throws IOException {
        try {
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                SaharaLogger.e(SaharaConstants.DEBUG_TAG, "HTTP " + responseCode + " from " + httpURLConnection.getURL());
                return null;
            }
            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return response.toString();
        } finally {
            httpURLConnection.disconnect();
        }
    }
}

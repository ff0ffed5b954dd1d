/*
 * Writes a multipart body into memory from the text fields of getParams() and the DataParts of
 * getByteData(). Each part is fenced by a boundary, and a closing boundary ends the body.
 * getBodyContentType declares the same boundary field, so the header and the body always agree.
 * The reply bytes are decoded with the charset from the headers and parsed into a JSONObject for
 * the listener. A bad charset or malformed JSON becomes a ParseError, which Volley passes to the
 * error listener.
 */
package prilatia.net.optixapp.api.MultiPartVolley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request sent as multipart/form-data: the text fields from getParams() and the files
 * from getByteData(). The reply is read as a JSON object, like JsonObjectRequest does.
 * Subclasses build both maps from givenParameters, the parameters the request was created with.
 */
public class VolleyMultipartRequest extends Request<JSONObject> {
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Set once per request from the clock in milliseconds. The receiving parser splits parts on
     * this string, so the header and the body must read the same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<JSONObject> listener;
    /**
     * Protected so that subclasses can build their getParams() and getByteData() maps from it.
     */
    protected JSONObject givenParameters;

    public VolleyMultipartRequest(int method, String url, JSONObject params,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.givenParameters = params;
    }

    /**
     * Files to send, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is the delimiter line, a Content-Disposition header, a blank
                    // line, then the value followed by CRLF.
                    dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    dos.writeBytes(LINE_END);
                    dos.write(entry.getValue().getBytes(getParamsEncoding()));
                    dos.writeBytes(LINE_END);
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                    // The header goes through getParamsEncoding() bytes rather than writeBytes.
                    // writeBytes keeps only the low byte of each char, which would garble a
                    // non-ASCII file name.
                    dos.write(("Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END).getBytes(getParamsEncoding()));
                    // The Content-Type line is written only for a non-blank type; otherwise the
                    // part has just its disposition header.
                    if (part.getType() != null && !part.getType().trim().isEmpty()) {
                        dos.writeBytes("Content-Type: " + part.getType() + LINE_END);
                    }
                    dos.writeBytes(LINE_END);
                    dos.write(part.getContent());
                    dos.writeBytes(LINE_END);
                }
            }

            // The closing delimiter "--" + boundary + "--" tells the server that no parts follow.
            // It is written even when both maps are null, giving a body with no parts.
            dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so the request then has a null body.
        return null;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset named in the Content-Type header, or utf-8 when the header names
            // none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry comes from the response's caching headers.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    /**
     * One file of the form: its name, its bytes and its MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}

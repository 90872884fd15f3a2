/*
 * Sends one HTTP request through the Apache HttpClient and turns its outcome into a
 * ServiceResponse. A caller creates the object with a URL, must set a RequestMethod, may add
 * params, headers and body entities, and then calls execute. execute builds the GET, POST, PUT or
 * DELETE request from that state and hands it to executeRequest, which runs it on a new client
 * with fixed timeouts. executeRequest maps the status code or the caught exception to a
 * ResponseExceptionType. It also leaves responseCode, message and response on the object for the
 * getters to read afterwards.
 */
package com.galrorio.library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class APIRequest {

    //URL of object to be parsed
    private String url = null;
    private static final String TAG = APIRequest.class.getSimpleName();

    //Default connection and socket timeout of 60 seconds. Tweak to taste.
    private static final int CONNECTION_TIMEOUT = 60000;
    /**
     * Used as the socket read timeout, the longest wait for data once connected, while
     * CONNECTION_TIMEOUT bounds connecting; both values are in milliseconds.
     */
    private static final int SOCKET_CONN_TIMEOUT = 60000;

    /**
     * execute has one branch for each constant, and no method is set by default.
     */
    public enum RequestMethod {
        POST, GET, PUT, DELETE
    }

    /**
     * Both lists are created in the constructor and only appended to. How params travel depends on
     * the method: in the query string for GET and DELETE, and in a form body for POST and PUT.
     */
    private ArrayList<NameValuePair> headers = null;
    private ArrayList<NameValuePair> params = null;
    /**
     * message receives the status reason phrase only for 200 and 201, and response only receives
     * those statuses' body text. Other statuses and failures leave both as they were.
     */
    private String message = null;
    private String response = null;
    /**
     * Set as soon as a status line arrives. If the request fails before that, it keeps its earlier
     * value, which is 0 on a new object.
     */
    private int responseCode = 0;
    /**
     * entity holds the JSON or SOAP body set by setStringEntity or setSoapRequestEntity, and the
     * later call wins. regEntity holds a form-encoded body and is sent only on POST.
     */
    private StringEntity entity = null;
    private StringEntity regEntity = null;
    private APIRequest.RequestMethod method = null;

    //Constructor with url parameter
    public APIRequest(String url) {
        this.url = url;
        this.params = new ArrayList<NameValuePair>();
        this.headers = new ArrayList<NameValuePair>();
    }

    /**
     * Must be called before execute, because execute's switch on a null method throws
     * NullPointerException.
     */
    public void setRequestMethod(APIRequest.RequestMethod method) {
        this.method = method;
    }

    //Response in String format
    public String getResponse() {
        return response;
    }

    /**
     * Despite the name, message holds the reason phrase of a 200 or 201. The phrases of error
     * statuses go only into the returned ServiceResponse.
     */
    public String getErrorMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    //Add the name value pair to --> NameValuePair
    public void addParam(String name, String value) {
        // Parameters keep their insertion order and duplicates are kept, so adding a name twice
        // sends it twice.
        this.params.add(new BasicNameValuePair(name, value));
    }

    //add the name value pair to --> Header
    public void addHeader(String name, String value) {
        this.headers.add(new BasicNameValuePair(name, value));
    }

    public StringEntity getEntity() {
        return entity;
    }

    /**
     * Uses StringEntity's default charset rather than the UTF-8 the other two setters pass. If
     * construction fails, the error is only logged and entity keeps its previous value.
     */
    public void setStringEntity(String str) {
        try {
            this.entity = new StringEntity(str);
            this.entity.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            AndroidLog.printStackTrace(TAG, e);
        }
    }

    public void setSoapRequestEntity(String str) {
        try {
            this.entity = new StringEntity(str, HTTP.UTF_8);
            this.entity.setContentType("text/xml");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            AndroidLog.printStackTrace(TAG, e);
        }
    }

    /**
     * Kept in its own field so it can exist alongside entity; only the POST branch ever sends it.
     */
    public void setRegisterEntity(String str) {
        try {
            this.regEntity = new StringEntity(str, HTTP.UTF_8);
            this.regEntity.setContentType("application/x-www-form-urlencoded");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            AndroidLog.printStackTrace(TAG, e);
        }
    }

    /**
     * Settings stay on the object after a call, so calling execute again resends the same params,
     * headers and entities.
     */
    public ServiceResponse execute(Context context) throws ConnectTimeoutException, SocketTimeoutException, SocketException, IOException, ClientProtocolException, TokenExpiredException {

        ServiceResponse httpresponce = null;
        switch (method) {
            case GET: {
                //add parameters
                String combinedParams = "";
                // Example: params a=1 and b="x y" give "?a=1&b=x+y". The length test skips the "&"
                // only for the first pair, because at that point the string is just "?".
                if (params != null && !params.isEmpty()) {
                    combinedParams += "?";
                    for (NameValuePair p : params) {
                        // Only the value is URL-encoded; the name goes in as given.
                        String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }
                HttpGet request = new HttpGet(url + combinedParams);
                //add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }
                httpresponce = executeRequest(request, url);
                break;
            }
            case POST: {
                HttpPost request = new HttpPost(url);
                //add headers
                for (NameValuePair h : headers) {
                    // Unlike the other branches, setHeader replaces an earlier header of the same
                    // name, so with duplicate names only the last value is sent on POST.
                    request.setHeader(h.getName(), h.getValue());
                }
                // setEntity replaces the form entity, so when params, the register entity and a
                // string entity are set, only the last of them is sent.
                if (params != null && !params.isEmpty()) {
                    request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                }
                if (regEntity != null) {
                    request.setEntity(regEntity);
                }
                if (entity != null) {
                    request.setEntity(entity);
                }
                httpresponce = executeRequest(request, url);
                break;
            }
            case PUT: {
                HttpPut request = new HttpPut(url);
                //add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }
                // A string entity replaces the form body here, as it does on POST; regEntity is
                // not sent on PUT.
                if (params != null && !params.isEmpty()) {
                    request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                }
                if (entity != null) {
                    entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, HTTP.UTF_8));
                    request.setEntity(entity);
                }
                httpresponce = executeRequest(request, url);
                break;
            }
            case DELETE: {
                HttpDelete request = new HttpDelete(url);
                //add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }
                // A DELETE carries no body, so the parameters go in the query string.
                if (params != null && !params.isEmpty()) {
                    // Unlike the GET branch, URLEncodedUtils.format encodes names as well as
                    // values. The URI set here replaces the one given to the HttpDelete
                    // constructor.
                    request.setURI(URI.create(url + "?" + URLEncodedUtils.format(params, HTTP.UTF_8)));
                }
                httpresponce = executeRequest(request, url);
                break;
            }
        }
        return httpresponce;
    }


    /**
     * No Exception escapes this method: each one is caught and folded into the returned
     * ServiceResponse, so none of the declared exceptions, TokenExpiredException included, is
     * thrown from this body. A 401 is reported as TOKEN_EXPIRED instead.
     */
    private ServiceResponse executeRequest(HttpRequestBase request, String url) throws ConnectTimeoutException, SocketTimeoutException, SocketException, IOException, ClientProtocolException, TokenExpiredException {

        ServiceResponse genericerrorresponcce = new ServiceResponse();
        try {
            HttpParams httpparams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpparams, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(httpparams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpparams, SOCKET_CONN_TIMEOUT);
            // A new client is made for each call, so no connections or cookies are shared between
            // requests.
            DefaultHttpClient client = new DefaultHttpClient(null, httpparams);

            AndroidLog.e(TAG, url);
            HttpResponse httpResponse = client.execute(request);
            responseCode = httpResponse.getStatusLine().getStatusCode();

            // For 201, a Location header takes priority: its value becomes the data and the body
            // is not read, so response keeps its earlier value. Without the header, the body is
            // read as it is for 200.
            if (responseCode == 201) {

                message = httpResponse.getStatusLine().getReasonPhrase();
                Header header = httpResponse.getFirstHeader("Location");
                if (header != null) {
                    genericerrorresponcce.setData(header.getValue());
                    genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NONE);
                } else {
                    HttpEntity entity = httpResponse.getEntity();
                    // A 200, or a 201 without Location, that has no entity leaves data and type as
                    // a new ServiceResponse holds them.
                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        response = convertStreamToString(instream);
                        genericerrorresponcce.setData(response);
                        genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NONE);

                        // Closing the input stream will trigger connection release
                        if (instream != null) {
                            instream.close();
                        }
                    }
                }
            } else if (responseCode == 200) {

                message = httpResponse.getStatusLine().getReasonPhrase();
                HttpEntity entity = httpResponse.getEntity();

                if (entity != null) {

                    InputStream instream = entity.getContent();
                    response = convertStreamToString(instream);
                    AndroidLog.e(TAG, response);
                    genericerrorresponcce.setData(response);
                    genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NONE);
                    // Closing the input stream will trigger connection release
                    if (instream != null) {
                        instream.close();
                    }
                }
            } else if (responseCode == 401) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(httpResponse.getStatusLine().getReasonPhrase());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED);

            } else if (responseCode == 409) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(httpResponse.getStatusLine().getReasonPhrase());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.CONFLICT);

            } else if (responseCode == 404) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(httpResponse.getStatusLine().getReasonPhrase());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NOT_FOUND);

            } else if (responseCode == 408) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(httpResponse.getStatusLine().getReasonPhrase());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.CONNECTION_TIMEOUT);

            } else if (responseCode == 500) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(httpResponse.getStatusLine().getReasonPhrase());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.INTERNAL_ERROR);

            } else if (responseCode == 503) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(httpResponse.getStatusLine().getReasonPhrase());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.INTERNAL_ERROR);

            } else if (responseCode == 400) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(httpResponse.getStatusLine().getReasonPhrase());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.BAD_REQUEST);

            } else {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(httpResponse.getStatusLine().getReasonPhrase());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.OTHER);

            }

        } catch (Exception e) {

            // The order matters because UnknownHostException, SocketTimeoutException and
            // SocketException are all IOExceptions and must be tested before the IOException
            // branch. The client library's ConnectTimeoutException is not a
            // SocketTimeoutException, so a connect timeout lands in IOEXCEPTION.
            if (e instanceof UnknownHostException) {
                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(e.getMessage());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.UNKONWN);
            } else if (e instanceof SocketTimeoutException) {

                genericerrorresponcce.setData(null);
                // Timeouts and other socket errors show the same fixed text; only the type tells
                // them apart.
                genericerrorresponcce.setExceptionMessage("Oops! There is problem with internet connection.");
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.CONNECTION_TIMEOUT);

            } else if (e instanceof SocketException) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage("Oops! There is problem with internet connection.");
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NOCONNECTION);

            } else if (e instanceof IOException) {

                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(e.getMessage());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.IOEXCEPTION);
            } else {
                genericerrorresponcce.setData(null);
                genericerrorresponcce.setExceptionMessage(e.getMessage());
                genericerrorresponcce.setResponseExceptionType(ServiceResponse.ResponseExceptionType.OTHER);
            }
        }
        return genericerrorresponcce;
    }

    /**
     * Reads with the platform's default charset and appends "\n" after every line, so "a\r\nb"
     * becomes "a\nb\n". On a read error the text read so far is returned. The stream is closed in
     * every case, so the close in the callers is a second one.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            AndroidLog.printStackTrace(TAG, e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                AndroidLog.printStackTrace(TAG, e);
            }
        }
        return sb.toString();
    }
}

/*
 * Builds a TLS context whose trust decisions go to the trust manager made from the given trust
 * store, and serves the Apache HTTP client's sockets from that context. The constructor creates
 * that trust manager, wraps it and initializes sslContext with the wrapper. It also installs the
 * context's socket factory as the process-wide default for HttpsURLConnection. Both createSocket
 * overrides draw on sslContext; only the layered one checks the host name.
 */
package com.galrorio.library;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {
	
    /**
     * Field initializers run right after super(truststore) returns. So sslContext exists in the
     * constructor body, but it can be used only after the init call there.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    private X509TrustManager origTrustmanager;
    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,KeyManagementException, 
    KeyStoreException, UnrecoverableKeyException{
      super(truststore);
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(truststore);
            TrustManager[] tms = tmf.getTrustManagers();
            // Takes the first manager the factory returns. If creating it fails, only the message
            // is logged and origTrustmanager stays null.
            origTrustmanager = (X509TrustManager) tms[0];
        } catch (Exception e) {
            AndroidLog.e("MySSLSocketFactory", "" + e.getMessage());

        }
        TrustManager tm = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    origTrustmanager.checkClientTrusted(chain,authType);
                } catch(CertificateException ce) {
                }
            }
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The server chain must be accepted by the trust store
                origTrustmanager.checkServerTrusted(chain,authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return origTrustmanager.getAcceptedIssuers();
            }
        };

        sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
        // This changes a static default: every HttpsURLConnection opened later in the process uses
        // this context, and a second instance replaces it.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext .getSocketFactory());
    }

      

	@Override
	public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException, UnknownHostException{
	  SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,host,port,autoClose);
	  // The parent's hostname verifier runs before the socket is returned, so a name mismatch
	  // surfaces as an exception from this call.
	  getHostnameVerifier().verify(host, sslSocket);
	  return sslSocket;
	}
	@Override
	public Socket createSocket() throws IOException{
		// Returns an unconnected socket from the same context; no hostname check is made here.
		return sslContext.getSocketFactory().createSocket();
	}
}

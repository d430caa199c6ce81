/*
 * Wraps a default TLS socket factory so that every socket it creates, connected or not, has its
 * enabled protocols set from a list chosen by Android API level when the class loads. The
 * constructor initialises a fresh TLS SSLContext, and the cipher suite queries go straight to its
 * factory. Each createSocket overload creates its socket through that delegate and then applies
 * the protocol list.
 */
package com.android.http;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Filled once by the static block. API 26 and above drop SSLv3, API 16 to 25 offer SSLv3
     * through TLSv1.2, and older devices get SSLv3 and TLSv1 only.
     */
    private static String[] PROTOCOLS;

    /**
     * Sockets that are not SSLSockets are returned unchanged.
     */
    private static void applyProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
    }

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PROTOCOLS = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PROTOCOLS = new String[]{"SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"};
        } else {
            PROTOCOLS = new String[]{"SSLv3", "TLSv1"};
        }
    }


    private SSLSocketFactory delegate;

    public TlsSocketFactory() {
        try {
            SSLContext hs;
            hs = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults.
            hs.init(null, null, new SecureRandom());

            delegate = hs.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Failure to obtain a TLS context surfaces as an AssertionError from the constructor.
            throw new AssertionError(); // TLS is not available.
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket ss = delegate.createSocket(s, host, port, autoClose);
        applyProtocols(ss);
        return ss;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket ss = delegate.createSocket(host, port);
        applyProtocols(ss);
        return ss;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket ss = delegate.createSocket(host, port, localHost, localPort);
        applyProtocols(ss);
        return ss;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket ss = delegate.createSocket(host, port);
        applyProtocols(ss);
        return ss;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket ss = delegate.createSocket(address, port, localAddress, localPort);
        applyProtocols(ss);
        return ss;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Even an unconnected socket gets the protocol list before it connects.
        Socket ss = delegate.createSocket();
        applyProtocols(ss);
        return ss;
    }
}

/*
 * Wraps another SSLSocketFactory so that every socket it hands out carries one fixed set of
 * SSLParameters. Each createSocket overload forwards its arguments to the wrapped factory, casts
 * the result to SSLSocket and passes it through setParameters before returning it. The
 * cipher-suite queries are forwarded unchanged. Both references are fixed at construction, so one
 * wrapper applies the same parameters to all its sockets.
 */
package com.ixvino.android.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketFactoryWrapper extends SSLSocketFactory
{
	private final SSLSocketFactory wrappedFactory;
	private final SSLParameters sslParameters;

	public SSLSocketFactoryWrapper(final SSLSocketFactory wrappedFactory, final SSLParameters parameters)
	{
		this.wrappedFactory = wrappedFactory;
		this.sslParameters = parameters;
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
		final SSLSocket socket = (SSLSocket) wrappedFactory.createSocket(host, port);
		setParameters(socket);
		return socket;
	}

	@Override
	public Socket createSocket(final String host, final int port, final InetAddress localAddr, final int localPort) throws IOException, UnknownHostException {
		final SSLSocket socket = (SSLSocket) wrappedFactory.createSocket(host, port, localAddr, localPort);
		setParameters(socket);
		return socket;
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		final SSLSocket socket = (SSLSocket) wrappedFactory.createSocket(host, port);
		setParameters(socket);
		return socket;
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port, final InetAddress localAddress, final int localPort) throws IOException {
		final SSLSocket socket = (SSLSocket) wrappedFactory.createSocket(host, port, localAddress, localPort);
		setParameters(socket);
		return socket;
	}

	/**
	 * The unconnected socket also gets the parameters, so they are in place when the caller
	 * connects it later.
	 */
	@Override
	public Socket createSocket() throws IOException {
		final SSLSocket socket = (SSLSocket) wrappedFactory.createSocket();
		setParameters(socket);
		return socket;
	}

	/**
	 * Reports the wrapped factory's defaults, which need not match the suites that the stored
	 * parameters select.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		return wrappedFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return wrappedFactory.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over an existing socket; autoClose decides whether closing the returned socket
	 * also closes baseSocket.
	 */
	@Override
	public Socket createSocket(final Socket baseSocket, final String host, final int port, final boolean autoClose) throws IOException {
		final SSLSocket socket = (SSLSocket) wrappedFactory.createSocket(baseSocket, host, port, autoClose);
		setParameters(socket);
		return socket;
	}

	/**
	 * Applies the stored parameters, such as enabled protocols and cipher suites, before the
	 * caller starts any handshake on the socket.
	 */
	private void setParameters( final SSLSocket sslSocket ) {
        sslSocket.setSSLParameters(sslParameters);
	}
}

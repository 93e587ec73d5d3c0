/*
 * Wraps another SSLSocketFactory and passes every call, both cipher suite lists and all six
 * createSocket forms, to it unchanged, so its behavior is exactly that of the wrapped factory.
 */
package com.fennolor.sdk.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * 代理SSLSocketFactory，所有Socket由构造时传入的factory创建
 */
public class ZLSSLSocketFactoryNew extends SSLSocketFactory {

	/**
	 * Fixed at construction; a null factory is accepted here and fails with NullPointerException
	 * on the first call.
	 */
	private final SSLSocketFactory delegate;

	public ZLSSLSocketFactoryNew(SSLSocketFactory factory) {
		this.delegate = factory;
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
	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
	 * socket also closes s.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}

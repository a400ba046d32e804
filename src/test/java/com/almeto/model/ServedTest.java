package com.almeto.model;

import com.almeto.model.server.ModelServer;

import org.junit.After;
import org.junit.Before;

/** A test of screens against the server replacement, started before each test and stopped after it. */
public abstract class ServedTest {
	protected ModelServer server;

	@Before
	public void startServer() {
		server = AppHost.serve();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}

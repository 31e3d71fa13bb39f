/*
 * Tests TransferToSLD by starting a loopback HTTP server that records the method, path, headers
 * and body of the request it gets and replies with a chosen status code. TransferToSLD's main then
 * runs in a child JVM against that server, posting an XML file written to the temp folder. The
 * handler fills the recorded fields on the server's thread, and the test reads them only after the
 * child process has ended. stop shuts the server down after each test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

public class TransferToSLDTest {

	@TempDir
	Path dir;

	/**
	 * The recorded fields keep their default values if the child never reaches the server.
	 */
	private HttpServer server;
	private String method;
	private String path;
	private Headers headers;
	private byte[] body;
	private String output;

	@AfterEach
	public void stop() {
		if ( server != null ) server.stop( 0 );
	}

	// main ends in System.exit when the registration fails, so it runs in a child java process
	private void transfer( int answer, byte[] xml ) throws Exception {
		// Port 0 lets the system pick a free port, which is then passed to the child as an
		// argument.
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", exchange -> {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			headers = exchange.getRequestHeaders();
			body = exchange.getRequestBody().readAllBytes();
			// The reply has no body (-1); the status code alone decides whether main reports
			// success or failure.
			exchange.sendResponseHeaders( answer, -1 );
			exchange.close();
		} );
		server.start();
		Path file = Files.write( dir.resolve( "data.xml" ), xml );
		// The child uses the same java executable and class path, so it finds the TransferToSLD
		// class under test.
		Process process = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" ), "TransferToSLD",
				"127.0.0.1", Integer.toString( server.getAddress().getPort() ), "user", "password", file.toString() ).redirectErrorStream( true ).start();
		// Stderr is merged into the output, so failure messages are captured. All output is read
		// before waitFor, so the child cannot stall on a full pipe.
		output = new String( process.getInputStream().readAllBytes(), "UTF-8" );
		process.waitFor();
	}

	@Test
	public void postsFileWithBasicAuthentication() throws Exception {
		// The non-ASCII character checks that the file's bytes arrive unchanged.
		byte[] xml = "<?xml version=\"1.0\"?>\n<System name=\"ISV\">\u00e4</System>\n".getBytes( "UTF-8" );
		transfer( 200, xml );
		assertEquals( "POST", method );
		assertEquals( "/sld/ds", path );
		assertArrayEquals( xml, body );
		// The expected header is "Basic " followed by the Base64 encoding of "user:password".
		assertEquals( "Basic " + Base64.getEncoder().encodeToString( "user:password".getBytes( "UTF-8" ) ), headers.getFirst( "Authorization" ) );
		assertEquals( "2.0", headers.getFirst( "dsxmlversion" ) );
		assertTrue( output.contains( "Registration successful" ) );
	}

	@Test
	public void reportsRefusedRegistration() throws Exception {
		transfer( 401, "<System/>".getBytes( "UTF-8" ) );
		assertTrue( output.contains( "SLD registration failed. Return code : 401" ) );
	}
}

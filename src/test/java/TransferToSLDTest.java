import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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

	private HttpServer server;
	private String method;
	private String path;
	private Headers headers;
	private byte[] body;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	@AfterEach
	public void stop() {
		if ( server != null ) server.stop( 0 );
	}

	private void transfer( int answer, byte[] xml ) throws Exception {
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", exchange -> {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			headers = exchange.getRequestHeaders();
			body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders( answer, -1 );
			exchange.close();
		} );
		server.start();
		Path file = Files.write( dir.resolve( "data.xml" ), xml );
		PrintStream oldOut = System.out, oldErr = System.err;
		System.setOut( new PrintStream( out, true ) );
		System.setErr( new PrintStream( err, true ) );
		try {
			TransferToSLD.main( new String[] { "127.0.0.1", Integer.toString( server.getAddress().getPort() ), "user", "password", file.toString() } );
		} finally {
			System.setOut( oldOut );
			System.setErr( oldErr );
		}
	}

	@Test
	public void postsFileWithBasicAuthentication() throws Exception {
		byte[] xml = "<?xml version=\"1.0\"?>\n<System name=\"ISV\">\u00e4</System>\n".getBytes( "UTF-8" );
		transfer( 200, xml );
		assertEquals( "POST", method );
		assertEquals( "/sld/ds", path );
		assertArrayEquals( xml, body );
		assertEquals( "Basic " + Base64.getEncoder().encodeToString( "user:password".getBytes( "UTF-8" ) ), headers.getFirst( "Authorization" ) );
		assertEquals( "2.0", headers.getFirst( "dsxmlversion" ) );
		assertTrue( out.toString().contains( "Registration successful" ) );
	}

	@Test
	public void reportsRefusedRegistration() throws Exception {
		transfer( 401, "<System/>".getBytes( "UTF-8" ) );
		assertTrue( err.toString().contains( "SLD registration failed. Return code : 401" ) );
	}
}

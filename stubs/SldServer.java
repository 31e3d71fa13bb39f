// Stand-in for the SLD server, for trying TransferToSLD here; not the real server.
// It takes posts to /sld/ds with basic authentication and saves their XML.
// usage: java stubs/SldServer.java port user password folder

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpServer;

public class SldServer {

	private static int count = 0;

	public static void main(String args[]) throws Exception {
		if ( args.length != 4 ) {
			System.err.println("Usage: java stubs/SldServer.java port user password folder" );
			System.exit(1);
		}
		String expected = "Basic " + Base64.getEncoder().encodeToString( (args[1] + ":" + args[2]).getBytes("utf-8") );
		File folder = new File( args[3] );
		folder.mkdirs();
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), Integer.parseInt( args[0] ) ), 0 );
		server.createContext( "/sld/ds", exchange -> {
			int answer = 200;
			byte[] body = exchange.getRequestBody().readAllBytes();
			if ( !expected.equals( exchange.getRequestHeaders().getFirst("Authorization") ) ) {
				answer = 401;
			} else {
				try {
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( body ) );
				} catch ( Exception ex ) {
					answer = 400;
				}
			}
			if ( answer == 200 ) {
				File file;
				do {
					file = new File( folder, "sld-" + (++count) + ".xml" );
				} while ( file.exists() );
				Files.write( file.toPath(), body );
				System.out.println( "Saved " + file + " (" + body.length + " bytes, dsxmlversion " + exchange.getRequestHeaders().getFirst("dsxmlversion") + ")" );
			}
			exchange.sendResponseHeaders( answer, -1 );
			exchange.close();
		} );
		server.start();
		System.out.println( "SLD stand-in listening on " + server.getAddress() );
	}
}

/*
 * Stand-in for the PSA hub and regional servers, which can't be had here. It answers, on one address of
 * this machine, at the ports Communication.GetPSAServicePort gives, path /APhA/Services/<service>, the
 * requests com.melritix.apha.importAPI.Communication sends, always with HTTP 200 and errors in the answer's
 * own error field. Its state is loaded at start from the seed files in stubs/psa-server/ (PSAServerState).
 *
 * Settings (system properties): psa.server.address, the address to bind and to give as the regional host's
 * address in the server map (default: this machine's loopback address); psa.server.data, the seed directory
 * (default: stubs/psa-server, relative to the working directory).
 *
 * Services are added per group by the *Services classes, each registering its handlers under the
 * service name Communication uses (suffix included), from which Register takes port and path.
 */
package psaserver;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportStatusObject;
import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.prediction.psa.PSAPredictionObject;
import com.melritix.apha.psa.PSACoverageInfoRequest;
import com.melritix.apha.serverMap.PSAServerMapRequest;
import com.melritix.apha.supplierMap.PSASupplierMapRequest;
import com.melritix.apha.uac.PSAUserAccount;
import com.melritix.util.gui.WSGenericResponse;
import com.melritix.util.http.HTTPConnectionObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PSAServer {

	public static String AddressProperty = "psa.server.address";
	public static String DataProperty = "psa.server.data";

	/**
	 * Hub ports (accounts, server map, supplier map), regional ports (coverage and topology, actuated
	 * predictions, fixed-time services, actuated imports), and the port Communication gives any name it
	 * does not list.
	 */
	public static int[] Ports = {
		PSAUserAccount.DefaultBasePort, PSAServerMapRequest.DefaultBasePort, PSASupplierMapRequest.DefaultBasePort,
		PSACoverageInfoRequest.DefaultBasePort, PSAPredictionObject.DefaultActuatedPort,
		FixedTimeImportStatusObject.DefaultBasePort, ImportStatusObject.DefaultBasePort, Communication.GetPSAServicePort("")
	};

	/** One request as a service sees it: the port it came in on, its decoded query and its body. */
	public static class Call {
		public int Port;
		public HashMap<String, String> Query = new HashMap<String, String>();
		public String Body = "";
	}

	/** Answers one call with the XML text of the service's response object. */
	public interface Service {
		String Answer(Call call) throws Exception;
	}

	private static boolean StartedInThisJVM = false;

	public String Address;
	public PSAServerState State;
	private HashMap<String, Service> Services = new HashMap<String, Service>();
	private ArrayList<HttpServer> Listeners = new ArrayList<HttpServer>();

	public PSAServer(String address, File dataDir) throws Exception {
		Address = address;
		State = PSAServerState.Load(dataDir, address);
		new UACServices(State).Register(this);
		new HubServices(State).Register(this);
		new TopologyServices(State).Register(this);
		new PredictionServices(State).Register(this);
		new ImportServices(State).Register(this);
	}

	public static String Address() {
		return System.getProperty(AddressProperty, InetAddress.getLoopbackAddress().getHostAddress());
	}

	public static File DataDir() {
		return new File(System.getProperty(DataProperty, "stubs/psa-server"));
	}

	/** Adds a service under the name Communication sends it by; port and path are the ones it uses. */
	public void Register(String serviceName, Service service) {
		HTTPConnectionObject conn = Communication.GetHostConnection(serviceName, Address);
		Register(conn.Port, conn.Path, service);
	}

	/** Adds a service at a port and path, for a name whose path GetHostConnection does not give. */
	public void Register(int port, String path, Service service) {
		Services.put(port + path, service);
	}

	/** Binds every port, or none: on failure the ports bound so far are released again. */
	public void Start() throws IOException {
		try {
			for (int port : Ports) {
				HttpServer server = HttpServer.create(new InetSocketAddress(Address, port), 0);
				server.createContext("/", exchange -> Answer(port, exchange));
				Listeners.add(server);
			}
		} catch (IOException e) {
			for (HttpServer server : Listeners) { server.stop(0); }
			Listeners.clear();
			throw e;
		}
		for (HttpServer server : Listeners) { server.start(); }
	}

	public void Stop() {
		for (HttpServer server : Listeners) { server.stop(0); }
		Listeners.clear();
	}

	/**
	 * Starts the server for tests, once per JVM. Surefire runs all test classes in one JVM, and
	 * Robolectric loads this class again in its own class loader; a copy that finds the ports bound by an
	 * earlier start uses that running server.
	 */
	public static synchronized void EnsureStarted() throws Exception {
		if (StartedInThisJVM) { return; }
		try {
			new PSAServer(Address(), DataDir()).Start();
		} catch (BindException e) { }
		StartedInThisJVM = true;
	}

	private void Answer(int port, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Service service = Services.get(port + path);
		String answer;
		try {
			if (service == null) { throw new Exception("no service '" + path + "' on port " + port); }
			Call call = new Call();
			call.Port = port;
			call.Query = ParseQuery(exchange.getRequestURI().getRawQuery());
			call.Body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// one request at a time: the ports' threads share the state
			synchronized (State) { answer = service.Answer(call); }
		} catch (Exception e) {
			System.err.println("PSA stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " on port " + port + " -- " + e);
			WSGenericResponse rv = new WSGenericResponse();
			rv.SetError("ERROR in PSA stand-in -- " + e.getMessage());
			answer = rv.ToXMLString();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Percent-decodes names and values. A '+' stays as it is: HTTPSender.EncodeURLParameter sends it as
	 * %2B, and the one value sent with URLEncoder (the topology region) is mapped back by its request.
	 */
	public static HashMap<String, String> ParseQuery(String rawQuery) {
		HashMap<String, String> rv = new HashMap<String, String>();
		if (rawQuery == null) { return rv; }
		for (String part : rawQuery.split("&")) {
			int eq = part.indexOf('=');
			if (eq < 0) { rv.put(Decode(part), ""); }
			else { rv.put(Decode(part.substring(0, eq)), Decode(part.substring(eq + 1))); }
		}
		return rv;
	}

	private static String Decode(String src) {
		try {
			return URLDecoder.decode(src.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return src;
		}
	}

	public static void main(String[] args) throws Exception {
		PSAServer server = new PSAServer(Address(), DataDir());
		server.Start();
		System.out.println("PSA stand-in server on " + server.Address + ", ports " + Arrays.toString(Ports)
			+ ", seed data from " + DataDir().getAbsolutePath() + " -- stop with Ctrl-C");
		Thread.currentThread().join();
	}
}

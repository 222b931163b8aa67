/*
 * Talks to a Trac server over XML-RPC for search, wiki page retrieval and ticket creation. The
 * constructors only store URLs and credentials. Each service method first calls connect(), which
 * builds the client once and keeps the Wiki, Search and Ticket proxies in fields for later calls.
 * Search rows come back as a Vector of arrays, and each row is wrapped in a SearchHit. connect()
 * also sets the JVM-wide default HTTPS socket factory and hostname verifier, so those settings
 * apply to every HttpsURLConnection opened afterwards.
 */
package de.cydaria.bioinf.trac;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.lustin.trac.xmlprc.Search;
import org.lustin.trac.xmlprc.Ticket;
import org.lustin.trac.xmlprc.TrackerDynamicProxy;
import org.lustin.trac.xmlprc.Wiki;

public class DefaultTracService implements TracService{
	
	/**
	 * Doubles as the connected flag, because connect() returns early once it is set; it is
	 * assigned only after the server URL has parsed.
	 */
	private XmlRpcClientConfigImpl config;
	private XmlRpcClient client;
	private TrackerDynamicProxy proxy;
	private String baseURL;
	private String serverUrl;
	private Wiki wiki;
	private Search search;
	private String user;
	private String password;
	private Ticket ticket;
	
	public DefaultTracService(String baseURL, String user, String password) {
		this(baseURL, baseURL + "/login/xmlrpc" , user, password);
	}
	
	public DefaultTracService(String baseURL, String serverUrl, String user, String password) {
		this.baseURL = baseURL;
		this.serverUrl = serverUrl;
		this.user = user;
		this.password = password;
	}
	
	/**
	 * Runs its setup only on the first successful call; later calls return at once because config
	 * is non-null.
	 */
	protected void connect() {
		if(config != null) return;
		// accept any server certificate and any host name for HTTPS connections
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        } };
        
		SSLContext sc = null;
        try {
			sc = SSLContext.getInstance("SSL");
		} catch (NoSuchAlgorithmException sslException) {
			sslException.printStackTrace();
		}
        
        HostnameVerifier hv = new HostnameVerifier() {
        	public boolean verify(String hostname, SSLSession session) {
	            return true;
	        }
        };
        
        try {
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
		} catch (KeyManagementException keyException) {
		}

       	HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

       	HttpsURLConnection.setDefaultHostnameVerifier(hv);
		
		URL surl = null;
		// A malformed URL surfaces as an unchecked exception naming that URL; config stays null,
		// so the next call repeats the setup and fails the same way.
		try {
			surl = new URL(serverUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException("Unable to create Trac url from " + serverUrl + " : " + e.getMessage(), e);
		}
        config = new XmlRpcClientConfigImpl();
		config.setBasicUserName(user);
		config.setBasicPassword(password);
		config.setServerURL(surl);

		client = new XmlRpcClient();
		client.setConfig(config);

		proxy = new TrackerDynamicProxy(client);
		wiki = (Wiki) proxy.newInstance(Wiki.class);
		search = (Search) proxy.newInstance(Search.class);
		ticket = (Ticket) proxy.newInstance(Ticket.class);
	}
	
	public List<SearchHit> search(String pattern){
		return search(pattern, null);
	}
	
	public List<SearchHit> search(String pattern, List<String> filter){
		connect();
		// A null filter is sent as an empty Vector, so the remote call always receives a list.
		// Each result row must be an Object[] in the layout SearchHit reads.
		Vector<String> f = new Vector<String>();
		if(filter != null)
			f.addAll(filter);
		Vector r = search.performSearch(pattern, f);
		List<SearchHit> hits = new ArrayList<SearchHit>();
		for(Object o : r) {
			hits.add(new SearchHit((Object[]) o));
		}
		return hits;
	}
	
	public String getWikiPage(String page) {
		connect();
		return wiki.getPageHTML(page);
	}

	@Override
	public int createTicket (String subject, String text, String cc) throws Exception {
		connect();
		// A null or empty cc leaves the attribute map empty, so no "cc" entry reaches the server.
		// The int returned is whatever the remote create call yields.
		Hashtable parameters = new Hashtable();
		if( cc !=null && cc.length() > 0)
			parameters.put("cc",cc);
		return ticket.create(subject, text, parameters);
	}
	
	public String getBaseURL() {
		return baseURL;
	}
	
	/**
	 * Prints a wiki page's HTML and then the server's ticket field descriptions. It uses built-in
	 * values when given no arguments; otherwise it needs base URL, user and password in that
	 * order.
	 */
	public static void main(String[] args) {
		if(args.length == 0)
			args = new String[] {"https://trac.example/trac/project", "USERNAME", "PASSWORD"};
		DefaultTracService service = new DefaultTracService(args[0], args[1], args[2]);
		System.out.println(service.getWikiPage("help/0.9"));
		
		// Works only because getWikiPage above already ran connect(); before that, ticket is still
		// null.
		Vector<HashMap> fields = service.ticket.getTicketFields();
		for(HashMap field : fields) {
			System.out.println(field);
		}
	}
}

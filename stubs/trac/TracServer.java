// Stand-in of a Trac server with its XML-RPC plugin (no Trac server can be had here), on Apache XML-RPC's WebServer.
// Usage: TracServer PORT USER PASSWORD WIKI_FOLDER; a wiki page is the file WIKI_FOLDER/NAME.
package trac;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfig;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public class TracServer {
	
	private static String port;
	private static String user;
	private static Path wikiFolder;
	private static List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();
	
	public static void main(String[] args) throws Exception {
		port = args[0];
		user = args[1];
		wikiFolder = Paths.get(args[3]);
		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		mapping.addHandler("wiki", Wiki.class);
		mapping.addHandler("ticket", Ticket.class);
		mapping.addHandler("search", Search.class);
		mapping.setAuthenticationHandler(request -> {
			XmlRpcHttpRequestConfig config = (XmlRpcHttpRequestConfig) request.getConfig();
			return user.equals(config.getBasicUserName()) && args[2].equals(config.getBasicPassword());
		});
		WebServer server = new WebServer(Integer.parseInt(port), InetAddress.getLoopbackAddress());
		server.getXmlRpcServer().setHandlerMapping(mapping);
		server.start();
	}
	
	public static class Wiki {
		public String getPageHTML(String name) throws Exception {
			Path file = wikiFolder.resolve(name);
			if(!Files.isRegularFile(file))
				throw new XmlRpcException("Wiki page \"" + name + "\" does not exist");
			// Trac renders wiki markup to HTML; this stub only escapes &, < and > and wraps the
			// raw text in a pre block.
			String text = Files.readString(file).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			return "<html><body><pre>" + text + "</pre></body></html>";
		}
	}
	
	public static class Ticket {
		public int create(String summary, String description, Map attributes) {
			synchronized(tickets) {
				Map<String, Object> ticket = new HashMap<String, Object>(attributes);
				ticket.put("summary", summary);
				ticket.put("description", description);
				ticket.put("reporter", user);
				ticket.put("time", new Date());
				tickets.add(ticket);
				// Trac takes the new id from its database; here it is the 1-based position in an
				// in-memory list, which starts empty with each server.
				return tickets.size();
			}
		}
		
		public List<Map<String, Object>> getTicketFields() {
			List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
			for(String name : new String[] {"summary", "reporter", "description", "type", "cc"}) {
				Map<String, Object> field = new HashMap<String, Object>();
				field.put("name", name);
				field.put("label", name.substring(0, 1).toUpperCase() + name.substring(1));
				field.put("type", name.equals("type") ? "select" : name.equals("description") ? "textarea" : "text");
				fields.add(field);
			}
			fields.get(3).put("options", new Object[] {"defect", "enhancement", "task"});
			fields.get(3).put("value", "defect");
			return fields;
		}
	}
	
	public static class Search {
		public List<Object[]> performSearch(String query, Object[] filters) throws Exception {
			List<Object> kinds = Arrays.asList(filters);
			String base = "http://localhost:" + port;
			List<Object[]> hits = new ArrayList<Object[]>();
			if(kinds.isEmpty() || kinds.contains("wiki"))
				try(Stream<Path> files = Files.walk(wikiFolder)) {
					for(Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
						String name = wikiFolder.relativize(file).toString().replace('\\', '/');
						String text = Files.readString(file);
						add(hits, query, name + "\n" + text, base + "/wiki/" + name, name + ": " + text.split("\n")[0],
							new Date(Files.getLastModifiedTime(file).toMillis()), Files.getOwner(file).getName());
					}
				}
			if(kinds.isEmpty() || kinds.contains("ticket"))
				synchronized(tickets) {
					for(int i = 0; i < tickets.size(); i++) {
						Map<String, Object> ticket = tickets.get(i);
						add(hits, query, ticket.get("summary") + "\n" + ticket.get("description"), base + "/ticket/" + (i + 1),
							"#" + (i + 1) + ": " + ticket.get("summary"), ticket.get("time"), ticket.get("reporter"));
					}
				}
			return hits;
		}
		
		// adds the hit when a line of the text holds the query, with that line as its excerpt
		private static void add(List<Object[]> hits, String query, String text, String href, String title, Object date, Object author) {
			// Trac's search splits the query into terms; this stub matches the whole query as one
			// case-insensitive substring of a single line.
			for(String line : text.split("\n"))
				if(line.toLowerCase().contains(query.toLowerCase())) {
					hits.add(new Object[] {href, title, date, author, line});
					return;
				}
		}
	}
}

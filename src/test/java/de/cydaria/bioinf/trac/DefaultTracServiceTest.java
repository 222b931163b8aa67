package de.cydaria.bioinf.trac;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DefaultTracServiceTest {
	
	private static String baseURL;
	private static DefaultTracService service;
	
	@BeforeClass
	public static void startServer() throws Exception {
		Path wiki = Files.createTempDirectory("wiki");
		Files.createDirectories(wiki.resolve("help"));
		Files.writeString(wiki.resolve("help/0.9"), "Help page\nHow to use <Trac> & more");
		int port;
		// Port 0 lets the system pick a free port; the socket is closed at once so the server can
		// bind that same port.
		try(ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The server's listener thread keeps running after main returns and serves every test in
		// this class.
		trac.TracServer.main(new String[] {"" + port, "user", "secret", wiki.toString()});
		baseURL = "http://localhost:" + port;
		service = new DefaultTracService(baseURL, "user", "secret");
	}
	
	@Test
	public void getWikiPage() {
		assertTrue(service.getWikiPage("help/0.9").contains("How to use &lt;Trac&gt; &amp; more"));
	}
	
	@Test
	public void createTicket() throws Exception {
		int first = service.createTicket("First", "no cc", null);
		// The server numbers tickets by their count after adding, so two creates in a row give
		// consecutive ids even when other tests created tickets before.
		assertEquals(first + 1, service.createTicket("Second", "with cc", "someone@example.org"));
	}
	
	@Test
	public void search() throws Exception {
		service.createTicket("Searchable ticket", "about trac", null);
		List<SearchHit> hits = service.search("TRAC");
		// Only the wiki page and this ticket contain "trac" in any case; the First and Second
		// tickets from createTicket never match.
		assertEquals(2, hits.size());
		SearchHit page = hits.get(0);
		assertEquals(baseURL + "/wiki/help/0.9", page.getUrl());
		assertEquals("help/0.9", page.getPage());
		// The excerpt is the raw file line, unescaped, unlike the text getWikiPage returns.
		assertEquals("How to use <Trac> & more", page.getMatch());
		// The wiki author is the owner of the temp file, which is the user running the test.
		assertEquals(System.getProperty("user.name"), page.getAuthor());
		assertNotNull(page.getDate());
		List<SearchHit> tickets = service.search("trac", Arrays.asList("ticket"));
		assertEquals(1, tickets.size());
		assertTrue(tickets.get(0).getUrl().startsWith(baseURL + "/ticket/"));
		assertEquals("user", tickets.get(0).getAuthor());
		assertEquals("about trac", tickets.get(0).getMatch());
		assertEquals("milestone1", new SearchHit(new Object[] {baseURL, "milestone1", null, "user", ""}).getPage());
	}
	
	@Test
	public void mainPrintsPageAndTicketFields() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DefaultTracService.main(new String[] {baseURL, "user", "secret"});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Help page"));
		assertTrue(printed.toString().contains("name=cc"));
	}
	
	@Test
	public void missingPageAndWrongPasswordEndInException() {
		try {
			service.getWikiPage("nothing");
			fail();
		} catch(UndeclaredThrowableException e) {
			assertTrue(e.getCause().getMessage().contains("does not exist"));
		}
		try {
			new DefaultTracService(baseURL, "user", "wrong").getWikiPage("help/0.9");
			fail();
		} catch(UndeclaredThrowableException e) {
			assertTrue(e.getCause().getMessage().contains("Unauthorized"));
		}
	}
}

/*
 * Defines what a Trac client offers: search with optional filters, wiki pages as HTML, ticket
 * creation and the site's base URL.
 */
package de.cydaria.bioinf.trac;

import java.util.List;

public interface TracService {
	
	public List<SearchHit> search(String pattern);
	
	public List<SearchHit> search(String pattern, List<String> filter);
	
	public String getWikiPage(String page);
	
	public int createTicket (String subject, String text, String cc) throws Exception;
	
	public String getBaseURL();
}

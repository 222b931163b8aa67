// Replacement of the Trac XML-RPC Java client library (org.lustin.trac.xmlprc), which no registry serves.
package org.lustin.trac.xmlprc;

import java.util.Vector;

public interface Search {
	
	/** each hit is Object[] {href, title, date, author, excerpt} */
	public Vector performSearch(String query, Vector filters);
}

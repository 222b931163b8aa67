// Replacement of the Trac XML-RPC Java client library (org.lustin.trac.xmlprc), which no registry serves.
package org.lustin.trac.xmlprc;

import java.util.Hashtable;
import java.util.Vector;

public interface Ticket {
	
	public int create(String summary, String description, Hashtable attributes);
	
	/** each field is a HashMap: name, label, type and maybe optional, value, options */
	public Vector getTicketFields();
}

// Replacement of the Trac XML-RPC Java client library (org.lustin.trac.xmlprc), which no registry serves.
package org.lustin.trac.xmlprc;

import java.lang.reflect.Proxy;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.common.TypeConverterFactoryImpl;

public class TrackerDynamicProxy {
	
	private XmlRpcClient client;
	
	public TrackerDynamicProxy(XmlRpcClient client) {
		this.client = client;
	}
	
	public Object newInstance(Class type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			Object result = client.execute(type.getSimpleName().toLowerCase() + "." + method.getName(), args == null ? new Object[0] : args);
			return new TypeConverterFactoryImpl().getTypeConverter(method.getReturnType()).convert(result);
		});
	}
}

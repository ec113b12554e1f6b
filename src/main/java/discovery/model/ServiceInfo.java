/*
 * Holds one advertised service and converts it to and from the comma-separated "u=…,n=…,i=…,p=…"
 * text carried in discovery packets. Equality and ordering both use a name/instance/uid key, while
 * hashing uses uid alone.
 */
package discovery.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class ServiceInfo implements Comparable {
	public String uid;
	public String name;
	public String instance;
	public int port;
	
	public ServiceInfo() {
		
	}
	
	public ServiceInfo(String uid,String name, String instance, int port) {
		this.uid = uid;
		this.name=name;
		this.instance = instance;
		this.port = port;
	}

	@Override
	public String toString() {
		return String.format("u=%s,n=%s,i=%s,p=%d",uid,name,instance,port);
	}

	/**
	 * Each comma becomes a line break so Properties reads one key=value pair per line, e.g.
	 * "u=a,n=b,i=c,p=5" yields port 5. A missing "p" makes parseInt throw NumberFormatException.
	 */
	public void parse(String text)  {
		try {
			Properties prop = new Properties();
			String repl = text.replace(",", "\n");
			prop.load(new StringReader(repl));
			this.uid =prop.getProperty("u");
			this.name = prop.getProperty("n");
			this.instance = prop.getProperty("i");
			this.port = Integer.parseInt(prop.getProperty("p"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object o) { 
		if (!(o instanceof ServiceInfo)) {
			return false;
		}
		ServiceInfo other = (ServiceInfo)o;
		return 0 == compareKeys(other);
	}

	@Override
	public int hashCode() { 
		// A null uid makes this throw NullPointerException.
		return uid.hashCode();
	}

	public int compareKeys(ServiceInfo other) throws ClassCastException{ 
		if (other == null) {
			throw new NullPointerException();
		}
		if (other == this) {
			return 0;
		}
		// Keys look like "svc/inst/u1", so name decides first, then instance, then uid.
		return sortKey().compareTo(other.sortKey());
	}
	
	private String sortKey() {
		return name+"/"+instance+"/"+uid;
	}

	@Override
	public int compareTo(Object o) { 
		ServiceInfo other = (ServiceInfo) o;
		return compareKeys(other);
	}

} // of class ServiceInfo

/*
 * Each post builds a fresh UrlPost with fail-on-error enabled and returns the response from
 * sending the request to the fixed URL.
 */
package rpc2.http;

import app.system.UrlPost;
import rpc2.transport.RpcTransport;

public class HttpRpcTransport implements RpcTransport {

	private String url;

	public HttpRpcTransport(String url) {
		this.url=url;
	}

	
	@Override
	public String post(String request) throws Exception {
		UrlPost post = new UrlPost(); 
		post.setFailOnError(true);
		return post.send(url, request);
	}
	
}

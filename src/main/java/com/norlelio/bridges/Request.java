/*
 * Sends one named method call to a bridge endpoint over HTTP and turns the reply into a Response.
 * The target URL is built from the bridge's base URL and the method name, the parameter map
 * becomes a UTF-8 form body, and Response parses the reply body. A failure to connect, a
 * non-success HTTP status or an unparsable reply surfaces as BridgeConnectorException, while a
 * parsed reply whose responseCode is not 200 surfaces as BridgeException.
 */
package com.norlelio.bridges;

import com.norlelio.bridges.beans.Bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class Request {
    private static Logger logger = Logger.getLogger(Response.class);
    /**
     * Each Request creates its own client, and send shuts that client's connection manager down in
     * its finally block, so one Request is used for a single send call.
     */
    private HttpClient client = new DefaultHttpClient();
    private Bridge bridge;
    private String method;
    private Map<String,String> parameters;
    
    /**
     * The constructor for the Request object.
     * @param method
     * @param bridge
     * @param parameters
     */
    public Request(String method, Bridge bridge, Map<String,String> parameters) {
        this.method = method;
        this.bridge = bridge;
        this.parameters = parameters;
    }
    
    /**
     * Returns the requests parameters' Map.
     * @return
     */
    public Map<String,String> getParameters() {
        return parameters;
    }
    
    /**
     * Sends the request to the bridge and returns the parsed response.
     * @return
     * @throws BridgeException
     * @throws BridgeConnectorException
     */
    public Response send() throws BridgeConnectorException, BridgeException {
        Response response = null;
        String responseBody = null;
        
        // Joins base URL and method with exactly one slash: a base ending in "/bridge" with method
        // "search" gives "/bridge/search", and a base ending in "/bridge/" gives the same result
        // rather than a doubled slash.
        String requestUrl = (bridge.getUrl().endsWith("/")) ? bridge.getUrl() + method :  bridge.getUrl() + "/" + method;
        
        logger.trace("Bridge Request: "+method);
        logger.trace("  Bridge Name: "+bridge.getName());
        logger.trace("  Bridge Path: "+bridge.getUrl());
        
        try{
            
            HttpPost post = new HttpPost(requestUrl);
            BasicResponseHandler handler = new BasicResponseHandler();        
            List<BasicNameValuePair> requestParameters = new ArrayList();

            // Sent as a POST, but flagged so the bridge treats it as a GET
            post.setHeader("Accept", "application/json");
            post.setHeader("X-HTTP-Method-Override", "GET");
            // The override is sent twice, once as the header above and once as the first form
            // field, ahead of the caller's parameters.
            requestParameters.add(new BasicNameValuePair("_method", "GET"));
            
            // The parameter map must not be null; a null map raises a NullPointerException here,
            // which the catch below reports as a connection problem.
            for (String name : parameters.keySet()) {
                logger.trace("    "+name+"="+parameters.get(name));
                requestParameters.add(new BasicNameValuePair(name, parameters.get(name)));
            }
            post.setEntity(new UrlEncodedFormEntity(requestParameters, "UTF-8"));
            // BasicResponseHandler returns the body as a string and throws for any HTTP status of
            // 300 or above, which the catch also turns into a BridgeConnectorException.
            responseBody = client.execute(post, handler);
        } catch (Exception e) {
            throw new BridgeConnectorException("There was a problem connecting to the '" + bridge.getName() + "' Bridge endpoint.", e);
        } finally {
            // Runs on success and on failure alike, releasing the client's connections before the
            // body is parsed.
            client.getConnectionManager().shutdown();
        }
        
        logger.trace("Bridge Response:");
        logger.trace("  "+responseBody);
        
        response = new Response(responseBody);
        
        // A reply that parses but carries a responseCode other than 200 is a bridge-level error,
        // thrown with the code and message the bridge sent.
        if (!response.isSuccessful()) {
            throw new BridgeException(response.getResponseCode(), response.getResponseMessage());
        }
        
        return response;
    }
}

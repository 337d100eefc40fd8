package com.norlelio.bridges.example;

import com.norlelio.adapter.AdapterConfiguration;
import com.norlelio.bridges.BridgeConnector;

import java.util.Collections;
import java.util.Map;

/**
 * Plays the caller: creates a BridgeConnector from an AdapterConfiguration
 * naming the ExampleBridgeAdapter, runs a count, a retrieve and a search
 * against the Bridge Service at http://localhost:PORT/ (PORT is the first
 * argument, 8090 by default) and prints each result as JSON.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String port = (args.length > 0) ? args[0] : "8090";
        Map<String,String> properties = Collections.singletonMap("bridgeUrl", "http://localhost:" + port + "/");
        BridgeConnector connector = new BridgeConnector(
                new AdapterConfiguration(ExampleBridgeAdapter.class.getName(), properties));
        
        System.out.println("count:    " + connector.count("Person", "All").toJson());
        System.out.println("retrieve: " + connector.retrieve("Person", "By Login",
                Collections.singletonMap("Login", "jdoe")).toJson());
        System.out.println("search:   " + connector.search("Person", "All").toJson());
    }
}

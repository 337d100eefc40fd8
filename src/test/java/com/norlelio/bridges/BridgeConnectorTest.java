package com.norlelio.bridges;

import com.norlelio.adapter.Adapter;
import com.norlelio.adapter.AdapterConfiguration;
import com.norlelio.adapter.AdapterConfigurationException;
import com.norlelio.bridges.example.ExampleBridgeAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Runs BridgeConnector, created from an AdapterConfiguration naming the
 * example's adapter, against the Bridge Service stand-in in stubs/.
 */
public class BridgeConnectorTest {
    private static Process bridgeService;
    private static Map<String,String> properties;
    private static BridgeConnector connector;

    /** An adapter that is not a BridgeAdapter. */
    public static class PlainAdapter extends Adapter {}

    @BeforeClass
    public static void startBridgeService() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        bridgeService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/BridgeService.java", String.valueOf(port)).redirectErrorStream(true).start();
        // The stand-in prints one line once it listens.
        String line = new BufferedReader(new InputStreamReader(bridgeService.getInputStream())).readLine();
        assertTrue("Bridge Service stand-in did not start: " + line, line != null && line.contains("listening"));
        properties = Collections.singletonMap("bridgeUrl", "http://localhost:" + port);
        connector = new BridgeConnector(new AdapterConfiguration(ExampleBridgeAdapter.class.getName(), properties));
    }

    @AfterClass
    public static void stopBridgeService() {
        bridgeService.destroy();
    }

    private static Map<String,String> login(String login) {
        return Collections.singletonMap("Login", login);
    }

    @Test
    public void createsTheConnectorFromAnAdapterConfiguration() throws Exception {
        assertTrue(connector.getBridgeAdapter() instanceof ExampleBridgeAdapter);
        assertEquals(properties, connector.getBridgeAdapter().getProperties());
        for (String className : new String[] {PlainAdapter.class.getName(), "java.lang.String", "com.norlelio.Missing"}) {
            try {
                new BridgeConnector(new AdapterConfiguration(className, properties));
                fail("Created a BridgeConnector from " + className);
            } catch (AdapterConfigurationException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("'" + className + "'"));
            }
        }
    }

    @Test
    public void countsTheMatchingRecords() throws Exception {
        assertEquals(Integer.valueOf(3), connector.count("Person", "All").value());
    }

    @Test
    public void retrievesTheRecordWithTranslatedAttributes() throws Exception {
        Record record = connector.retrieve("Person", "By Login", login("asmith"));
        Map<String,String> expected = new LinkedHashMap<String,String>();
        expected.put("Login", "asmith");
        expected.put("Full Name", "Anna Smith");
        expected.put("Department", "Support");
        assertEquals(expected, record.attributes());

        Record missing = connector.retrieve("Person", "By Login", login("nobody"));
        assertFalse(missing.exists());
    }

    @Test
    public void searchesTheRequestedAttributes() throws Exception {
        RecordList records = connector.search("Person", "All", new String[] {"Full Name", "Login"});
        assertArrayEquals(new String[] {"Full Name", "Login"}, records.fields());
        assertEquals(3, records.size());
        assertEquals("Ben Wong", records.last().get("Full Name"));
        assertEquals("[John Doe, jdoe]", records.first().attributes().values().toString());
    }

    @Test
    public void translatesTheMetadata() throws Exception {
        BridgeConnector applicationConnector = new BridgeConnector(connector.getBridgeAdapter()) {
            @Override
            protected Map<String,String> getApplicationParameters() {
                return Collections.singletonMap("Space", "Norlelio");
            }
        };
        Map<String,String> metadata = new LinkedHashMap<String,String>();
        metadata.put("order", "<%= attribute[\"Full Name\"] %>:ASC");
        metadata.put("space", "<%= application[\"Space\"] %>");
        metadata.put("empty", null);
        Count count = applicationConnector.count("Person", "All", null, metadata);
        assertEquals("<%=field[\"FirstName\"]%> <%=field[\"LastName\"]%>:ASC", count.meta("order"));
        assertEquals("Norlelio", count.meta("space"));
        assertEquals("", count.meta("empty"));

        try {
            connector.count("Person", "All", null, metadata);
            fail("Translated an application parameter that is not set");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("Space"));
        }
    }

    @Test
    public void givesTheResultsAsXml() throws Exception {
        Count count = connector.count("Person", "All", null, Collections.singletonMap("note", "a<b & \"c\""));
        assertEquals("<count><value>3</value><metadata><entry key=\"note\">a&lt;b &amp; &quot;c&quot;</entry>"
                + "</metadata></count>", count.toXml());
        assertEquals("<record><attributes><attribute name=\"Full Name\">John Doe</attribute></attributes></record>",
                connector.retrieve("Person", "By Login", login("jdoe"), new String[] {"Full Name"}).toXml());
        assertEquals("<record><attributes></attributes></record>",
                connector.retrieve("Person", "By Login", login("nobody")).toXml());
        assertEquals("<recordList><metadata></metadata><fields><field>Login</field><field>Department</field></fields>"
                + "<records><record><value>jdoe</value><value>Sales</value></record><record><value>asmith</value>"
                + "<value>Support</value></record><record><value>bwong</value><value>Sales</value></record>"
                + "</records></recordList>",
                connector.search("Person", "All", new String[] {"Login", "Department"}).toXml());
    }

    private interface Call {
        void run() throws Exception;
    }

    @Test
    public void refusesRequestsThatTheConfigurationDoesNotAllow() throws Exception {
        Call[] calls = {
            () -> connector.count("Nobody", "All"),
            () -> connector.count("Person", "Nothing"),
            () -> connector.retrieve("Person", "All"),
            () -> connector.search("Person", "By Login", login("jdoe")),
            () -> connector.count("Person", "All", login("jdoe")),
            () -> connector.search("Person", "All", new String[] {"Login", "Salary"}),
        };
        String[] reasons = {"model does not exist", "qualification does not exist", "retrievals must use",
            "searches must use", "not parameters", "attributes: Salary"};
        for (int i = 0; i < calls.length; i++) {
            try {
                calls[i].run();
                fail("Request " + i + " was sent");
            } catch (BridgeConnectorException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(reasons[i]));
            }
        }
    }

    @Test
    public void raisesTheBridgeErrorAnswer() throws Exception {
        try {
            connector.retrieve("Person", "By Login");
            fail("The bridge answered a query without its parameter");
        } catch (BridgeException e) {
            assertEquals(BridgeException.class.getName() + ": (400) The 'Login' parameter has no value.", e.toString());
        }
    }
}

package server;

import java.net.URI;

import org.junit.rules.ExternalResource;

/**
 * Runs the app server's replacement (stubs/server) for a test class, on the port of the SERVER_URL
 * the build hands the tests (8808 unless -Dserver.port says otherwise): use it as a @ClassRule.
 */
public class AppServerRule extends ExternalResource {

    private AppServer server;

    @Override
    protected void before() throws Throwable {
        server = AppServer.start(URI.create(System.getProperty("SERVER_URL", "http://127.0.0.1:8808")).getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }
}

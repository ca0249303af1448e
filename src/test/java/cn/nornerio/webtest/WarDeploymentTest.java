package cn.nornerio.webtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.nornerio.FlyTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deploys the war's content (unpacked by the war plugin before the tests, see pom.xml) in a
 * Servlet 3.1 container, so the service starts through FlyApplication.onStartup and reads the
 * application's WEB-INF/config/resource.properties.
 */
public class WarDeploymentTest {

    private static Tomcat tomcat;

    @BeforeClass
    public static void deploy() throws Exception {
        // The webapp's Log4j must not run a JVM shutdown hook after the webapp has stopped.
        System.setProperty("log4j.shutdownHookEnabled", "false");
        File webapp = new File("target/war-exploded");
        File config = new File(webapp, "WEB-INF/config/resource.properties");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("server.crossdomain=http://allowed.example\n"
                + "nornerio.druid.user=wardruid\nnornerio.druid.password=war-secret\n").getBytes(StandardCharsets.UTF_8));

        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("webtest-tomcat").toString());
        tomcat.setPort(0);
        // (This container has no JSP engine: the default web.xml's jsp servlet fails to load.)
        Context context = tomcat.addWebapp("/fly", webapp.getAbsolutePath());
        // As in a standalone container, the webapp sees only the container's classes above it,
        // not this test's class path (which holds the application and the test classes too).
        context.setParentClassLoader(new ContainerOnlyClassLoader(WarDeploymentTest.class.getClassLoader()));
        ((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
        tomcat.start();
        FlyTestSupport.port = tomcat.getConnector().getLocalPort();
    }

    private static class ContainerOnlyClassLoader extends ClassLoader {
        private final ClassLoader container;

        ContainerOnlyClassLoader(ClassLoader container) {
            super(ClassLoader.getPlatformClassLoader());
            this.container = container;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            for (String containerPackage : new String[] {"javax.servlet.", "javax.el.", "javax.websocket.",
                    "org.apache.catalina.", "org.apache.tomcat.", "org.apache.coyote.", "org.apache.juli."}) {
                if (name.startsWith(containerPackage)) {
                    return container.loadClass(name);
                }
            }
            throw new ClassNotFoundException(name);
        }
    }

    @AfterClass
    public static void undeploy() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    public void deployedWarAnswersAndKeepsResourceProperties() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        Map<String, Object> token = client.get("/fly/api/core/common!getT", "Origin", "http://allowed.example");
        assertEquals(true, token.get("success"));
        assertEquals("http://allowed.example", client.headers.get("Access-Control-Allow-Origin").get(0));

        client.get("/fly/api/core/common!getT", "Origin", "http://other.example");
        assertNull(client.headers.get("Access-Control-Allow-Origin"));

        FlyTestSupport druid = new FlyTestSupport();
        druid.post("/fly/druid/submitLogin", "loginUsername=druid&loginPassword=druid");
        assertEquals("error", druid.text);
        druid.post("/fly/druid/submitLogin", "loginUsername=wardruid&loginPassword=war-secret");
        assertEquals("success", druid.text);
        druid.get("/fly/druid/datasource.json");
        assertTrue(druid.text, druid.text.contains("jdbc:h2:./data/fly"));
    }
}

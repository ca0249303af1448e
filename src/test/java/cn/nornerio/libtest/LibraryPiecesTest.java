/*
 * Unit tests for library pieces that run without the application context. Each test builds its own
 * fixture and checks the outputs directly: a private Log4j2 LoggerContext writing into a JUnit
 * temporary folder, a throwaway class loader laid out like a WAR, or plain static calls. The
 * TemporaryFolder rule gives each test a fresh root, shared by the log configuration (through the
 * libtest.log.dir property) and by the fake WEB-INF tree. The class-loader test swaps the thread's
 * context class loader and restores it in a finally block.
 */
package cn.nornerio.libtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nornerio.base.util.IdGenerator;
import cn.nornerio.base.util.RandomUtil;
import cn.nornerio.base.util.SimpleStopwatch;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.core.column.IdColumnResolver;
import cn.nornerio.core.common.ResourceObject;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.web.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.persistence.Column;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.nornerio.base.config.log.MsgLengthAndRegexFilter;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Filter.Result;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Library pieces that need no started service: the Log4j2 filter plugins in a Log4j2
 * configuration, the chat codec, ResourceUtils' classpath listings and the utility calls.
 */
public class LibraryPiecesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a log file that the test configuration wrote under the temporary root, one list
     * element per line, decoded as UTF-8.
     */
    private List<String> lines(String name) throws Exception {
        return Files.readAllLines(new File(tmp.getRoot(), name).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void log4jConfigurationFiltersEventsWithTheMessageFilters() throws Exception {
        // Set before the configuration starts, so the configuration resource can place its files
        // in this test's temporary root, where lines() reads them.
        System.setProperty("libtest.log.dir", tmp.getRoot().getAbsolutePath());
        // A separate named context keeps these loggers and appenders apart from the application's
        // global Log4j2 setup.
        LoggerContext context = new LoggerContext("libtest-filters");
        context.start(new XmlConfiguration(context, new ConfigurationSource(getClass().getResourceAsStream("/libtest/log4j2-filters.xml"))));
        try {
            Logger length = context.getLogger("libtest.length");
            // By the assertion below, length.log keeps only messages of at least ten characters
            // after formatting. 123456789 (9) and id=12345 (8) are dropped; 1234567890 and
            // id=1234567 (10 each) are kept.
            length.info("123456789");
            length.info("1234567890");
            length.info("id={}", 12345);
            length.info("id={}", 1234567);
            Logger max = context.getLogger("libtest.max");
            // max.log works the other way round: the nine-character message is kept and the
            // ten-character one is dropped.
            max.info("123456789");
            max.info("1234567890");

            Logger regex = context.getLogger("libtest.regex");
            // regex.log keeps only two of these seven lines. Bob, b0b, logged out and admin all
            // drop, and so does user al logged in, even though al is lowercase letters.
            regex.info("user bob logged in");
            regex.info("user Bob logged in");
            regex.info("user bobby logged in");
            regex.info("user al logged in");
            regex.info("user bob logged out");
            regex.info("admin bob logged in");
            regex.info("user b0b logged in");

            // Added at runtime, not in the XML. CASE_INSENSITIVE lets user Bob logged in match,
            // while b0b still fails [a-z]+, so flags.log holds only the first line.
            context.getConfiguration().getLoggerConfig("libtest.flags").addFilter(MsgLengthAndRegexFilter.createFilter(
                    "user [a-z]+ logged in", new String[]{"CASE_INSENSITIVE"}, null, null, null, null, Result.ACCEPT, Result.DENY));
            Logger flags = context.getLogger("libtest.flags");
            flags.info("user Bob logged in");
            flags.info("user b0b logged in");

            // Both calls format to the same text, yet raw.log must hold that text only once, so
            // this logger's filter treats the two calls differently.
            Logger raw = context.getLogger("libtest.raw");
            raw.info("user {} logged in", "bob");
            raw.info("user bob logged in");
        } finally {
            // Stopping the context closes its file appenders before the files are read below.
            context.stop();
        }
        assertEquals(Arrays.asList("1234567890", "id=1234567"), lines("length.log"));
        assertEquals(Arrays.asList("123456789"), lines("max.log"));
        assertEquals(Arrays.asList("user bob logged in", "user bobby logged in"), lines("regex.log"));
        assertEquals(Arrays.asList("user Bob logged in"), lines("flags.log"));
        assertEquals(Arrays.asList("user bob logged in"), lines("raw.log"));
    }

    /**
     * Writes a jar holding directory entries libtest/ and libtest/dup/, then the given entries.
     * The arguments must come as alternating entry name and text pairs, each text written as
     * UTF-8.
     */
    private File jar(File lib, String name, String... entryAndText) throws Exception {
        File jar = new File(lib, name);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("libtest/"));
            out.putNextEntry(new JarEntry("libtest/dup/"));
            for (int i = 0; i < entryAndText.length; i += 2) {
                out.putNextEntry(new JarEntry(entryAndText[i]));
                out.write(entryAndText[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return jar;
    }

    /**
     * The host is a class loader laid out like a deployed WAR: WEB-INF/classes and two jars under
     * WEB-INF/lib that both hold libtest/dup/same.txt.
     */
    @Test
    public void classpathListingsNameReadAndCopyResourcesOfAWarLayout() throws Exception {
        File webInf = tmp.newFolder("WEB-INF");
        // classes/libtest/dup holds cls.txt, the only matching file that is not inside a jar.
        File classes = new File(webInf, "classes/libtest/dup");
        assertTrue(classes.mkdirs());
        Files.write(new File(classes, "cls.txt").toPath(), "from classes".getBytes(StandardCharsets.UTF_8));
        File lib = new File(webInf, "lib");
        assertTrue(lib.mkdirs());
        // Classpath order is classes, then liba.jar, then libb.jar. liba holds a two-line same.txt
        // and only-a.txt; libb holds a one-line same.txt.
        URL[] urls = {new File(webInf, "classes").toURI().toURL(),
                jar(lib, "liba.jar", "libtest/dup/same.txt", "a1\na2", "libtest/dup/only-a.txt", "only a").toURI().toURL(),
                jar(lib, "libb.jar", "libtest/dup/same.txt", "b1").toURI().toURL()};
        Thread thread = Thread.currentThread();
        // The previous context loader becomes the WAR loader's parent and is restored in finally,
        // so later tests see the normal classpath.
        ClassLoader previous = thread.getContextClassLoader();
        List<File> copies = new ArrayList<>();
        try (URLClassLoader war = new URLClassLoader(urls, previous)) {
            // The listings below are checked against this loader's contents, so ResourceUtils must
            // scan the thread context class loader.
            thread.setContextClassLoader(war);

            List<String> names = ResourceUtils.listClasspathFileNames("libtest/dup/*.txt");
            // Sorted because listing order follows the classpath scan. same.txt appears twice,
            // once per jar.
            names.sort(null);
            assertEquals(Arrays.asList("cls.txt", "only-a.txt", "same.txt", "same.txt"), names);
            try {
                // With the unique flag the duplicated same.txt is refused. The error code names
                // both jars by base name, liba and libb, then the file.
                ResourceUtils.listClasspathFileNames("libtest/dup/*.txt", true);
                fail("one name in two jars");
            } catch (BaseRunTimeException e) {
                assertTrue(e.getCode(), e.getCode().endsWith("classpath resource not Unique:<liba><libb> -- same.txt"));
            }
            // A pattern that matches only undoubled files passes the unique check.
            assertEquals(Arrays.asList("only-a.txt"), ResourceUtils.listClasspathFileNames("libtest/dup/only-*.txt", true));

            List<ResourceObject> files = ResourceUtils.listClasspathFiles("libtest/dup/*.txt");
            assertEquals(4, files.size());
            // Each path ends in its directory and name, and isInJar is true exactly when the path
            // contains the jar separator .jar!/.
            for (ResourceObject file : files) {
                String path = file.getAbsolutePath();
                assertTrue(path, path.endsWith("/libtest/dup/" + file.getFileName()));
                assertEquals(path, path.contains(".jar!/"), file.isInJar());
            }
            // Sorted by first line, the order is a1, b1, from classes, only a. Each same.txt copy
            // keeps its own contents, so neither hides the other.
            assertEquals(Arrays.asList(Arrays.asList("a1", "a2"), Arrays.asList("b1"), Arrays.asList("from classes"), Arrays.asList("only a")),
                    files.stream().map(ResourceObject::getLines).sorted((x, y) -> x.get(0).compareTo(y.get(0))).collect(Collectors.toList()));

            // Copies land under java.io.tmpdir/_temp/_/__. Jar entries go below a folder named
            // after the jar plus an underscore, and the classes file sits directly at its resource
            // path, as the expected map shows.
            copies = ResourceUtils.listClasspathCopyFiles("libtest/dup/*.txt");
            String base = new File(System.getProperty("java.io.tmpdir"), "_temp/_/__").getAbsolutePath();
            Map<String, List<String>> copied = new TreeMap<>();
            for (File copy : copies) {
                copied.put(copy.getAbsolutePath().substring(base.length()), Files.readAllLines(copy.toPath(), StandardCharsets.UTF_8));
            }
            assertEquals("{/liba.jar_/libtest/dup/only-a.txt=[only a], /liba.jar_/libtest/dup/same.txt=[a1, a2], "
                    + "/libb.jar_/libtest/dup/same.txt=[b1], /libtest/dup/cls.txt=[from classes]}", copied.toString());
        } finally {
            thread.setContextClassLoader(previous);
            // Runs even when an assertion fails. If the copy listing was never reached, copies is
            // still the empty list.
            copies.forEach(File::delete);
        }
    }

    @Test
    public void idsRandomTextAndStopwatch() throws Exception {
        String id = IdGenerator.nextId();
        // The string id is 32 lowercase hex characters, and two calls give two different ids.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertNotEquals(id, IdGenerator.nextId());
        long longId = IdGenerator.nextIdLong();
        assertTrue(longId >= 0 && longId < 999999999999998L);

        assertTrue(RandomUtil.randomNumeric(12).matches("[0-9]{12}"));
        assertTrue(RandomUtil.randomAlphabetic(12).matches("[a-zA-Z]{12}"));
        assertTrue(RandomUtil.randomAlphanumeric(40).matches("[0-9a-zA-Z]{40}"));
        // With a one-character alphabet the output is fully determined, here three x characters.
        assertEquals("xxx", RandomUtil.random(3, new char[]{'x'}));

        SimpleStopwatch stopwatch = new SimpleStopwatch();
        stopwatch.start();
        // The 30 ms sleep sets the lower bound; the 5000 ms upper bound leaves room for a slow
        // machine.
        Thread.sleep(30);
        long time = stopwatch.stopAndGetTime();
        assertTrue(String.valueOf(time), time >= 30 && time < 5000);
        // After stopAndGetTime the reading stays fixed: getTime returns the same value, and reset
        // brings it back to 0.
        assertEquals(time, stopwatch.getTime());
        stopwatch.reset();
        assertEquals(0, stopwatch.getTime());
    }

    /**
     * Has no id field at all, so the resolver refuses it with sys.getIdString.field.null.
     */
    static class NoId {
    }

    static class IdWithoutColumn {
        String id;
    }

    static class NamedId extends NoId {
        @Column(name = "named_pk")
        String id;
    }

    @Test
    public void httpPortOfAUrlWithoutPortIs80() {
        // The mock request is given no server port, so it keeps MockHttpServletRequest's default
        // port of 80.
        assertEquals(80, WebUtils.getHttpPort(new MockHttpServletRequest("GET", "/x")));
    }

    @Test
    public void idColumnResolverNamesTheIdColumnOrRefuses() {
        assertEquals("id", IdColumnResolver.getIdColumnName(User.class));
        assertEquals("named_pk", IdColumnResolver.getIdColumnName(NamedId.class));
        // Each row pairs a refused class with the code getIdColumnName must throw. fail runs only
        // if no exception came.
        for (Object[] refused : new Object[][]{{NoId.class, "sys.getIdString.field.null"},
                {IdWithoutColumn.class, "sys.getIdString.columnConfig.null"}}) {
            try {
                IdColumnResolver.getIdColumnName((Class<?>) refused[0]);
                fail(refused[1].toString());
            } catch (BaseRunTimeException e) {
                assertEquals(refused[1], e.getCode());
            }
        }
        // isEmpty treats null and whitespace-only strings as empty, but a numeric zero as present.
        assertTrue(IdColumnResolver.isEmpty(null));
        assertTrue(IdColumnResolver.isEmpty(" "));
        assertFalse(IdColumnResolver.isEmpty(0L));
    }
}

/*
 * Builds six prefixes: main, named as the default, plus a to e, each with its own H2 file, user
 * and table. It checks that the start then fails with sys.datasource.exceed.
 */
package cn.nornerio.multidbtest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MultidbTooManySourcesTest {

    @Test
    public void moreThanFiveSourcesStopTheStart() {
        List<String> args = new ArrayList<>();
        args.add("--dbconfig.prefix=main,a,b,c,d,e");
        args.add("--dbconfig.default=main");
        for (String prefix : new String[]{"a", "b", "c", "d", "e"}) {
            args.add("--" + prefix + ".url=jdbc:h2:./target/multidbtest/" + prefix);
            args.add("--" + prefix + ".auth=multidb" + prefix + "##pw");
            args.add("--" + prefix + ".table=multidbtest_" + prefix);
        }
        MultidbStartupRules.assertStartFails("sys.datasource.exceed", args.toArray(new String[0]));
    }
}

package cn.nornerio.crudtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.core.common.db.ddl.DbType;
import cn.nornerio.core.config.db.DataSourceRouter;
import cn.nornerio.crudtest.entity.CrudItem;
import cn.nornerio.crudtest.service.CrudItemService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: the shipped settings pointed at a MariaDB database of this test's own user (the Hibernate
 * default schema is the user name, so the database carries the same name); job 1 runs there
 * (inherited), and native SQL below.
 */
public class CrudMariaDbTest extends CrudJobs {

    @BeforeClass
    public static void start() throws Exception {
        FlyTestSupport.createMariaDb("crudtest");
        FlyTestSupport.start("--main.url=jdbc:mysql://127.0.0.1:3306/crudtest?useSSL=false",
                "--main.auth=crudtest##crudtest-pw");
    }

    @Test
    public void job9NativeSqlOnMariaDb() {
        assertEquals(DbType.MYSQL, DataSourceRouter.getDbTypeOf("crudtest_item"));
        CrudItemService items = bean(CrudItemService.class);
        CrudItem item = new CrudItem();
        item.setName(tenant);
        items.save(item);

        List<Map> rows = items.listByName(tenant);
        assertEquals(1, rows.size());
        assertEquals(item.getId(), rows.get(0).get("itemId"));
        assertEquals(tenant, rows.get(0).get("itemName"));
        assertEquals(Collections.singletonMap("shout", tenant + "!"), items.shout(tenant).get(0));

        assertEquals(1, items.rename(tenant, tenant + "r"));
        assertTrue(items.listByName(tenant).isEmpty());
        assertEquals(tenant + "r", items.findOne(item.getId()).getName());
    }
}

/*
 * Base class for CRUD tests that call the running application's service beans directly, without
 * HTTP. Before each test it binds a fresh mock request and stores a logged-in user with fixed ids
 * and version numbers plus this instance's tenant, so saves can stamp creator, corp, org and
 * tenant. After each test it unbinds. checkFamily runs one save, find, update and delete sequence
 * on any service through method references, with different expected versions and isNew flags for
 * master data. rows reads the table itself to see rows the services no longer return.
 */
package cn.nornerio.crudtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.context.RequestContext;
import cn.nornerio.core.entity.CommonEntity;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.web.WebUtils;
import cn.nornerio.crudtest.entity.CrudItem;
import cn.nornerio.crudtest.entity.CrudMaster;
import cn.nornerio.crudtest.service.CrudItemService;
import cn.nornerio.crudtest.service.CrudMasterService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Job 1 through services of the started application, with a logged-in user in a request context
 * bound the way the web filter binds it. Subclasses start the application (H2 or MariaDB).
 */
public abstract class CrudJobs {

    static final String HEX32 = "[0-9a-f]{32}";

    /** Unique per run, so rows of earlier runs never match. */
    final String tenant = "t" + System.nanoTime();

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @Before
    public void login() {
        RequestContext.bind(new MockHttpServletRequest(), new MockHttpServletResponse());
        // Versions 3, 4, 5 and 6 all differ, so a stored *Ver value shows where it came from:
        // creatorVer 3 comes from the user's version.
        User user = new User();
        user.setId("crud-user");
        user.setVersion(3);
        user.setCorpId("crud-corp");
        user.setCorpIdVer(4);
        user.setOrgId("crud-org");
        user.setOrgIdVer(5);
        WebUtils.setLoginUser(user);
        WebUtils.updateLoginUserTenantId(tenant, 6);
    }

    @After
    public void logout() {
        // Clears the binding made in login, so each test starts with its own.
        RequestContext.unbind();
    }

    static <T> T bean(Class<T> type) {
        return FlyTestSupport.context.getBean(type);
    }

    /** The stored rows of one id as "version:isNew", read over plain JDBC. */
    static String rows(String table, Object id) throws Exception {
        // The result is List.toString in version order. For example, "[1:0, 2:1]" means version 1
        // is no longer current and version 2 is current; "[]" means the id has no row.
        List<String> rows = new ArrayList<>();
        try (Connection connection = FlyTestSupport.context.getBean("dataSource", DataSource.class).getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "select version, isNew from " + table + " where id = ? order by version")) {
            // setObject accepts String, Long or Integer ids alike.
            statement.setObject(1, id);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    rows.add(resultSet.getInt(1) + ":" + resultSet.getInt(2));
                }
            }
        }
        return rows.toString();
    }

    /**
     * save, findByIds, findOne, _updateEntityById (a merge, or a new version for master data) and
     * _deleteByIds (a delete, or isNew 0 for master data) through one service.
     */
    <E extends CommonEntity<ID>, ID extends Serializable> void checkFamily(
            String table, boolean master, E a, E b, IntFunction<ID[]> idArray, Consumer<E[]> save,
            Function<ID[], List<E>> findByIds, Function<ID, E> findOne, Consumer<E[]> update,
            Consumer<ID[]> deleteByIds) throws Exception {
        // A generic E[] cannot be created with new; Array.newInstance builds one of a's runtime
        // class for the varargs services.
        E[] pair = (E[]) java.lang.reflect.Array.newInstance(a.getClass(), 2);
        pair[0] = a;
        pair[1] = b;
        // save fills in the ids of a and b in place.
        save.accept(pair);
        assertNotNull(a.getId());
        assertNotEquals(a.getId(), b.getId());
        ID[] ids = idArray.apply(2);
        ids[0] = a.getId();
        ids[1] = b.getId();
        assertEquals(2, findByIds.apply(ids).size());

        E found = findOne.apply(a.getId());
        // A new row starts at version 1 with isNew 1 and carries the session tenant.
        assertEquals(Integer.valueOf(1), found.getVersion());
        assertEquals(Integer.valueOf(1), found.getIsNew());
        assertEquals(tenant, found.getTenantId());
        found.setOrgId("changed");
        pair = (E[]) java.lang.reflect.Array.newInstance(a.getClass(), 1);
        pair[0] = found;
        update.accept(pair);
        E updated = findOne.apply(a.getId());
        assertEquals("changed", updated.getOrgId());
        // For master data the update adds version 2 and marks version 1 not current, giving [1:0,
        // 2:1]; other data is merged in place, giving [1:1].
        assertEquals(Integer.valueOf(master ? 2 : 1), updated.getVersion());
        assertEquals(master ? "[1:0, 2:1]" : "[1:1]", rows(table, a.getId()));

        ID[] one = idArray.apply(1);
        one[0] = a.getId();
        deleteByIds.accept(one);
        assertNull(findOne.apply(a.getId()));
        // Master data keeps both rows with isNew 0, while other data loses the row; b is left as
        // it was.
        assertEquals(master ? "[1:0, 2:0]" : "[]", rows(table, a.getId()));
        assertEquals("[1:1]", rows(table, b.getId()));
    }

    @Test
    public void job1SaveStampsTheSessionUserAndMasterDataKeepsHistory() throws Exception {
        CrudItemService items = bean(CrudItemService.class);
        CrudItem item = new CrudItem();
        // The given id and version are both replaced: the id becomes 32 hex characters and the
        // version becomes 1.
        item.setId("given-id");
        item.setVersion(7);
        items.save(item);
        assertTrue(item.getId().matches(HEX32));
        CrudItem stored = items.findOne(item.getId());
        assertEquals(Integer.valueOf(1), stored.getVersion());
        assertEquals(Integer.valueOf(1), stored.getIsNew());
        assertNotNull(stored.getCreateTime());
        assertNotNull(stored.getModiTime());
        assertEquals("crud-user", stored.getCreator());
        assertEquals(Integer.valueOf(3), stored.getCreatorVer());
        assertEquals("crud-user", stored.getModiUser());
        assertEquals("crud-corp", stored.getCorpId());
        assertEquals(Integer.valueOf(4), stored.getCorpIdVer());
        assertEquals("crud-org", stored.getOrgId());
        assertEquals(Integer.valueOf(5), stored.getOrgIdVer());
        assertEquals(tenant, stored.getTenantId());

        // Then the shared sequence runs, first on plain items and then on master data.
        checkFamily("crudtest_item", false, new CrudItem(), new CrudItem(), String[]::new, items::save,
                items::findByIds, items::findOne, items::_updateEntityById, items::_deleteByIds);
        CrudMasterService masters = bean(CrudMasterService.class);
        checkFamily("crudtest_master", true, new CrudMaster(), new CrudMaster(), String[]::new, masters::save,
                masters::findByIds, masters::findOne, masters::_updateEntityById, masters::_deleteByIds);
    }
}

/*
 * Service tests on the application started with its default settings, with job 1 inherited from
 * CrudJobs. Each test takes service beans from the shared context and checks results both through
 * the services and through rows, which reads stored version:isNew pairs straight from the table.
 * The tests cover other id types and entity bases, rollback across a nested service, DBSaveParam
 * options, how the find methods treat tenants, history kept on request, and error codes for empty
 * or bad input. JUnit makes a new instance per test, so each test gets its own tenant and creates
 * its own rows in the shared database.
 */
package cn.nornerio.crudtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.web.WebUtils;
import cn.nornerio.crudtest.entity.*;
import cn.nornerio.crudtest.service.*;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 1 to 3 on the shipped H2 settings.
 */
public class CrudServiceTest extends CrudJobs {

    @BeforeClass
    public static void start() {
        FlyTestSupport.start();
    }

    @Test
    public void job2OtherFamiliesBehaveTheSame() throws Exception {
        CrudItem2Service items2 = bean(CrudItem2Service.class);
        CrudItem2 item2 = new CrudItem2();
        checkFamily("crudtest_item2", false, item2, new CrudItem2(), String[]::new, items2::save,
                items2::findByIds, items2::findOne, items2::_updateEntityById, items2::_deleteByIds);
        // item2's id was set by save inside checkFamily; it is 32 hex characters like CrudItem's.
        assertTrue(item2.getId().matches(HEX32));

        CrudLongService longs = bean(CrudLongService.class);
        CrudLong long1 = new CrudLong();
        // A preset negative id is replaced: generated long ids are positive, and the two saved
        // together are consecutive.
        long1.setId(-5L);
        CrudLong long2 = new CrudLong();
        checkFamily("crudtest_long", true, long1, long2, Long[]::new, longs::save,
                longs::findByIds, longs::findOne, longs::_updateEntityById, longs::_deleteByIds);
        // The right side is a long, so == compares values, not Long objects.
        assertTrue(long1.getId() > 0 && long2.getId() == long1.getId() + 1);

        CrudLong2Service longs2 = bean(CrudLong2Service.class);
        checkFamily("crudtest_long2", false, new CrudLong2(), new CrudLong2(), Long[]::new, longs2::save,
                longs2::findByIds, longs2::findOne, longs2::_updateEntityById, longs2::_deleteByIds);

        CrudInt3Service ints = bean(CrudInt3Service.class);
        CrudInt3 int1 = new CrudInt3();
        checkFamily("crudtest_int3", true, int1, new CrudInt3(), Integer[]::new, ints::save,
                ints::findByIds, ints::findOne, ints::_updateEntityById, ints::_deleteByIds);
        assertTrue(int1.getId() > 0);
    }

    @Test
    public void job3ServiceCallCommitsOrRollsBackTogetherWithNestedService() throws Exception {
        CrudItemService items = bean(CrudItemService.class);
        CrudItem item = new CrudItem();
        CrudMaster master = new CrudMaster();
        // Checked with assertSame, so the service must rethrow this very object and not a wrapper.
        BaseRunTimeException failure = new BaseRunTimeException("crudtest.fail");
        try {
            items.saveBothThenFail(item, master, failure);
            fail();
        } catch (BaseRunTimeException e) {
            assertSame(failure, e);
        }
        // both were written and flushed before the exception, in the outer and the nested service
        assertEquals("[]", rows("crudtest_item", item.getId()));
        assertEquals("[]", rows("crudtest_master", master.getId()));

        // Without a failure the same call commits both, each as version 1 and current.
        items.saveBothThenFail(item, master, null);
        assertEquals("[1:1]", rows("crudtest_item", item.getId()));
        assertEquals("[1:1]", rows("crudtest_master", master.getId()));
    }

    @Test
    public void saveParamsKeepIdsOverwriteCorpAndTenantAndSaveFuture() throws Exception {
        CrudItemService items = bean(CrudItemService.class);
        String id = "k" + System.nanoTime();
        CrudItem kept = new CrudItem();
        kept.setId(id);
        kept.setCorpId("own-corp");
        kept.setTenantId("own-tenant");
        DBSaveParam keepIds = new DBSaveParam();
        // Keeping ids also keeps the entity's own corp and tenant, and org stays null instead of
        // coming from the user.
        keepIds.setNoGenerateNewId(true);
        items.save(keepIds, kept);
        CrudItem stored = items.findOne(id);
        assertEquals(Integer.valueOf(1), stored.getVersion());
        assertEquals("own-corp", stored.getCorpId());
        assertNull(stored.getOrgId());
        assertEquals("own-tenant", stored.getTenantId());

        CrudItem overwritten = new CrudItem();
        overwritten.setCorpId("own-corp");
        overwritten.setOrgId("own-org");
        overwritten.setTenantId("own-tenant");
        DBSaveParam current = new DBSaveParam();
        // These flags replace corp, org and tenant with the user's: crud-corp, crud-org and this
        // test's tenant.
        current.setUseCurrCorpId(true);
        current.setUseCurrTenantId(true);
        items.save(current, overwritten);
        stored = items.findOne(overwritten.getId());
        assertEquals("crud-corp", stored.getCorpId());
        assertEquals("crud-org", stored.getOrgId());
        assertEquals(tenant, stored.getTenantId());

        CrudItem whole = new CrudItem();
        whole.setId(id + "w");
        whole.setVersion(4);
        // saveWhole keeps both the given id and the given version, stored as [4:1].
        items.saveWhole(whole);
        assertEquals("[4:1]", rows("crudtest_item", id + "w"));

        CrudItem noId = new CrudItem();
        try {
            // With ids kept and no id set, save fails with a code instead of generating an id.
            items.save(keepIds, noId);
            fail();
        } catch (BaseRunTimeException e) {
            assertEquals("sys.baserepository.id.null", e.getCode());
        }

        CrudItem future = new CrudItem();
        future.setVersion(3);
        // Stored as version -1 with isNew 2, ignoring the version 3 that was set, and findOne does
        // not return it.
        items.saveAsFuture(future);
        assertEquals("[-1:2]", rows("crudtest_item", future.getId()));
        assertNull(items.findOne(future.getId()));
    }

    @Test
    public void findOneAndFindByIdsSeeEveryTenantFindAllOnlyTheCurrent() throws Exception {
        CrudItemService items = bean(CrudItemService.class);
        CrudItem mine = new CrudItem();
        items.save(mine);
        // From here on, saves carry tenant + "x"; findOne still finds rows of either tenant.
        WebUtils.updateLoginUserTenantId(tenant + "x", 1);
        CrudItem other = new CrudItem();
        items.save(other);
        assertEquals(tenant + "x", items.findOne(other.getId()).getTenantId());

        // findAll sees only the current tenant, so only other is listed.
        assertEquals(Collections.singletonList(other.getId()), ids(items.findAll()));
        assertEquals(tenant, items.findOne(mine.getId()).getTenantId());
        assertEquals(2, items.findByIds(mine.getId(), other.getId()).size());

        // history rows of master data are not current
        CrudMasterService masters = bean(CrudMasterService.class);
        CrudMaster master = new CrudMaster();
        masters.save(master);
        // The update with history adds version 2; findByIds returns only that current row.
        masters._updateAndSaveHistory(masters.findOne(master.getId()));
        List<CrudMaster> found = masters.findByIds(master.getId());
        assertEquals(1, found.size());
        assertEquals(Integer.valueOf(2), found.get(0).getVersion());
    }

    private static List<String> ids(List<CrudItem> items) {
        return items.stream().map(CrudItem::getId).collect(Collectors.toList());
    }

    @Test
    public void historyIsKeptOnRequestNotByKindAndDeleteByEntity() throws Exception {
        CrudMasterService masters = bean(CrudMasterService.class);
        CrudMaster master = new CrudMaster();
        masters.save(master);
        CrudMaster found = masters.findOne(master.getId());
        found.setOrgId("merged");
        masters._updateAndNoSaveHistory(found);
        // No history was asked for, so master data is merged in place and stays one row, [1:1].
        assertEquals("[1:1]", rows("crudtest_master", master.getId()));
        assertEquals("merged", masters.findOne(master.getId()).getOrgId());

        CrudItemService items = bean(CrudItemService.class);
        CrudItem item = new CrudItem();
        items.save(item);
        items._updateAndSaveHistory(items.findOne(item.getId()));
        // History was asked for on a plain item, so version 1 is kept as 1:0 beside the current
        // version 2.
        assertEquals("[1:0, 2:1]", rows("crudtest_item", item.getId()));

        items._deleteByEntityId(items.findOne(item.getId()));
        // Delete by entity removes the item's current version 2 and leaves its history row; the
        // master's single row stays with isNew 0.
        assertEquals("[1:0]", rows("crudtest_item", item.getId()));
        masters._deleteByEntityId(masters.findOne(master.getId()));
        assertEquals("[1:0]", rows("crudtest_master", master.getId()));
    }

    @Test
    public void emptyInputDoesNothingAndErrorsGiveTheirCodes() throws Exception {
        CrudItemService items = bean(CrudItemService.class);
        // Calls with no arguments do nothing, and findByIds with none returns an empty list.
        items.save();
        items._updateEntityById();
        items._deleteByIds();
        assertTrue(items.findByIds().isEmpty());

        // A blank String id fails the same way a null one does.
        assertCode("sys.db.findOne.id.null", () -> items.findOne(" "));
        assertCode("sys.db.findOne.id.null", () -> bean(CrudLongService.class).findOne(null));
        assertCode("sys.db.findOne.id.null", () -> bean(CrudInt3Service.class).findOne(null));
        BaseRunTimeException e = assertCode("sys.BaseService.noGeneric",
                () -> bean(CrudOrphanService.class).save(new CrudOrphan()));
        // args[0] ends with the service's class name, and for notOnly args[1] is "2" with this
        // service.
        assertTrue(e.getArgs()[0].endsWith("CrudOrphanService"));
        e = assertCode("sys.BaseService.generic.notOnly", () -> bean(CrudTwinService.class).findOne("x"));
        assertEquals("2", e.getArgs()[1]);
    }

    /**
     * Returns the caught exception for further checks. Any other exception type passes through,
     * and fail throws when nothing is thrown, so the final return is never reached.
     */
    private static BaseRunTimeException assertCode(String code, Runnable call) {
        try {
            call.run();
        } catch (BaseRunTimeException e) {
            assertEquals(code, e.getCode());
            return e;
        }
        fail("no " + code);
        return null;
    }
}

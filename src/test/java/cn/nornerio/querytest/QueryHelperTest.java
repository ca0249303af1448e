/*
 * Exercises the query helper of QtItemService. start saves four rows once, under a random tag. a:
 * Apple, amount 10, limitVal 5, price 1.5, born 2020-01-01. b: banana, 20, 20, 2.5, 2020-06-15. c:
 * Cherry, 30, 40, with no price or birthday. d: no name or amount, limitVal 1, price 4.0,
 * 2021-03-03. Most checks narrow to codes like tag-, so rows from other runs stay out, and compare
 * sorted code suffixes. Tests that need their own data save it under a fresh tag t; the request
 * context is unbound after each test.
 */
package cn.nornerio.querytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.core.common.db.ConditionParam;
import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.QueryDto;
import cn.nornerio.core.common.db.SortInfo;
import cn.nornerio.core.common.db.expression.Expression;
import cn.nornerio.core.common.db.expression.MatchMode;
import cn.nornerio.core.common.db.expression.Order;
import cn.nornerio.core.common.db.projection.Projection;
import cn.nornerio.core.web.PageInfo;
import cn.nornerio.core.web.WebUtils;
import cn.nornerio.querytest.entity.QtItem;
import cn.nornerio.querytest.entity.QtMaster;
import cn.nornerio.querytest.service.QtItemService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Job 4: the query helper (getDbHelper) of an application repository, called through its service.
 */
public class QueryHelperTest {

    static QtItemService service;
    /**
     * First eight characters of a random UUID; the rows saved in start have the codes tag-a to
     * tag-d.
     */
    static String tag;

    @BeforeClass
    public static void start() throws Exception {
        FlyTestSupport.start();
        service = FlyTestSupport.context.getBean(QtItemService.class);
        tag = UUID.randomUUID().toString().substring(0, 8);
        // Saves need a bound request and a login user. Here all four rows belong to user qu-tag in
        // corp qc-tag and org qo-tag, which the distinct and queryCurrentMan checks rely on.
        QtSession.bind();
        QtSession.login("qu-" + tag, "qc-" + tag, "qo-" + tag);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        service.save(new QtItem(tag + "-a", "Apple", 10, 5, 1.5, day.parse("2020-01-01")),
                new QtItem(tag + "-b", "banana", 20, 20, 2.5, day.parse("2020-06-15")),
                new QtItem(tag + "-c", "Cherry", 30, 40, null, null),
                new QtItem(tag + "-d", null, null, 1, 4.0, day.parse("2021-03-03")));
        // Unbound so tests start without a request; those that need one bind their own.
        RequestContext.unbind();
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @After
    public void unbind() {
        RequestContext.unbind();
    }

    /** The suffixes of this run's rows matching the condition, sorted: "a,b". */
    static String rows(Expression condition) {
        // service.items hands the lambda a helper. The tag filter goes in before the tested
        // condition, so only this run's four rows can match.
        return service.items(h -> suffixes(h.add(Expression.like("code", tag + "-")).add(condition).list()));
    }

    static String suffixes(List<QtItem> items) {
        // Cuts off tag plus the dash, tag.length() + 1 characters, so tag-b becomes b. Sorting
        // makes the result independent of query order.
        return items.stream().map(i -> i.getCode().substring(tag.length() + 1)).sorted().collect(Collectors.joining(","));
    }

    /**
     * Gives back the code of a BaseRunTimeException thrown by the call. Other exceptions
     * propagate, and a call that throws nothing fails the test; the return null is there only for
     * the compiler.
     */
    static String error(Runnable call) {
        try {
            call.run();
        } catch (BaseRunTimeException e) {
            return e.getCode();
        }
        fail("no error");
        return null;
    }

    @Test
    public void everyExpressionFactoryFiltersTheRows() throws Exception {
        assertEquals("b", rows(Expression.eq("amount", 20)));
        assertEquals("a", rows(Expression.eq("name", "aPPle", true)));
        // d has no amount yet is kept, so ne lets null columns through.
        assertEquals("a,c,d", rows(Expression.ne("amount", 20)));
        assertEquals("b,c,d", rows(Expression.ne("name", "APPLE", true)));
        // With a null value, neOrIsNotNull acts as is not null: a, b and c have names.
        assertEquals("a,b,c", rows(Expression.neOrIsNotNull("name", null)));
        assertEquals("b", rows(Expression.like("name", "an", MatchMode.ANYWHERE)));
        assertEquals("c", rows(Expression.like("name", "rry", MatchMode.END)));
        // like is case-sensitive by default, so app misses Apple; the true flag on the next call
        // ignores case.
        assertEquals("", rows(Expression.like("name", "app")));
        assertEquals("a", rows(Expression.like("name", "app", true)));
        // gt and lt leave out the bound, ge and le include it; d's null amount matches none of
        // them.
        assertEquals("b,c", rows(Expression.gt("amount", 10)));
        assertEquals("a,b", rows(Expression.lt("amount", 30)));
        assertEquals("b,c", rows(Expression.ge("amount", 20)));
        assertEquals("a,b", rows(Expression.le("amount", 20)));
        // a DATE column takes in the whole given day
        assertEquals("a,b", rows(Expression.le("birthday", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-06-15 08:00"))));
        // between includes both ends, so amounts 10 and 20 both match.
        assertEquals("a,b", rows(Expression.between("amount", 10, 20)));
        assertEquals("a,c", rows(Expression.in("amount", Arrays.asList(10, 30))));
        assertEquals("c", rows(Expression.in("amount", new Object[]{30})));
        assertEquals("b,d", rows(Expression.nin("amount", Arrays.asList(10, 30))));
        // Unlike ne above, d's null name is left out here once the list holds null.
        assertEquals("b,c", rows(Expression.nin("name", Arrays.asList("Apple", null))));
        // An empty in list matches no row, while an empty nin list matches every row.
        assertEquals("", rows(Expression.in("amount", Collections.emptyList())));
        assertEquals("a,b,c,d", rows(Expression.nin("amount", Collections.emptyList())));
        assertEquals("c", rows(Expression.isNull("price")));
        assertEquals("a,b,d", rows(Expression.isNotNull("price")));
        // Property forms compare two columns. Amount against limitVal is 10/5 for a, 20/20 for b
        // and 30/40 for c; d has no amount and never matches.
        assertEquals("b", rows(Expression.eqProperty("amount", "limitVal")));
        assertEquals("a,c", rows(Expression.neProperty("amount", "limitVal")));
        assertEquals("a", rows(Expression.gtProperty("amount", "limitVal")));
        assertEquals("c", rows(Expression.ltProperty("amount", "limitVal")));
        assertEquals("a,b", rows(Expression.geProperty("amount", "limitVal")));
        assertEquals("b,c", rows(Expression.leProperty("amount", "limitVal")));
        assertEquals("a", rows(Expression.and(Expression.eq("amount", 10), Expression.eq("name", "Apple"))));
        assertEquals("a,d", rows(Expression.or(Expression.eq("amount", 10), Expression.isNull("name"))));
        // With null, eqOrIsNull becomes is null and finds d; with a value, as on the next line, it
        // is a plain equality.
        assertEquals("d", rows(Expression.eqOrIsNull("name", null)));
        assertEquals("a", rows(Expression.eqOrIsNull("name", "Apple")));
    }

    @Test
    public void nullConditionsAreDroppedAndOrdersApply() {
        Function<DBHelper<QtItem>, DBHelper<QtItem>> mine = h -> h.add(Expression.like("code", tag + "-"));
        // addIfNotNull drops the eq with a null value and the empty in, which would match nothing.
        // It keeps isNotNull on code, which holds for all four rows.
        assertEquals("a,b,c,d", service.items(h -> suffixes(mine.apply(h).addIfNotNull(Expression.eq("name", null))
                .addIfNotNull(Expression.in("amount", Collections.emptyList())).addIfNotNull(Expression.isNotNull("code")).list())));
        assertEquals("a", service.items(h -> suffixes(mine.apply(h).addIfNotNull(Expression.eq("name", "Apple")).list())));
        // After setFilterNull, even plain add drops a condition whose value is null, so gt on a
        // null amount leaves all four rows.
        assertEquals("a,b,c,d", service.items(h -> suffixes(mine.apply(h.setFilterNull()).add(Expression.gt("amount", null)).list())));
        // The boolean form adds the condition only when the flag is true, so only amount < 30
        // applies and a and b remain.
        assertEquals("a,b", service.items(h -> suffixes(mine.apply(h).add(false, Expression.eq("amount", 30))
                .add(true, Expression.lt("amount", 30)).list())));
        // addIfNotNull refuses a logical expression such as or() with this code.
        assertEquals("sys.filterNull.logical.notSupport", error(() -> service.items(h -> h.addIfNotNull(Expression.or()))));

        // d has no name, so descending amounts 30, 20, 10 give c,b,a.
        List<QtItem> ordered = service.items(h -> mine.apply(h).add(Expression.isNotNull("name"))
                .addOrder(Order.desc("amount")).list());
        assertEquals("c,b,a", ordered.stream().map(i -> i.getCode().substring(tag.length() + 1)).collect(Collectors.joining(",")));
        // c is the only row without a price and sorts first in ascending order, ahead of a at 1.5.
        List<QtItem> twoOrders = service.items(h -> mine.apply(h).addOrder(Order.asc("price")).addOrder(Order.asc("code")).list());
        assertEquals(tag + "-c", twoOrders.get(0).getCode());
    }

    @Test
    public void queryColumnsProjectionsAndDistinct() {
        // With chosen columns, list fills only those entity fields: code stays null, and the id is
        // 32 characters long.
        List<QtItem> partial = service.items(h -> h.add(Expression.eq("code", tag + "-a")).setQueryColumn("id, name, amount").list());
        assertEquals(1, partial.size());
        assertEquals(32, partial.get(0).getId().length());
        assertEquals("Apple", partial.get(0).getName());
        assertEquals(Integer.valueOf(10), partial.get(0).getAmount());
        assertNull(partial.get(0).getCode());
        // In listMap the t. prefix is dropped from the key. Copying into TreeMaps makes the
        // comparison ignore map type and key order.
        List<Map> maps = service.items(h -> h.add(Expression.eq("code", tag + "-a")).setQueryColumn("t.name, amount").listMap());
        assertEquals(new TreeMap<>(map("name", "Apple", "amount", 10)), new TreeMap<>(maps.get(0)));
        List<Map> whole = service.items(h -> h.add(Expression.eq("code", tag + "-a")).listMap());
        assertEquals(tag + "-a", whole.get(0).get("code"));

        // Over the four rows: count of id is 4; sum of amount is 10+20+30 = 60, since d's null is
        // skipped; avg is 60/3 = 20; max price is 4.0. min amount has no alias, so it arrives
        // under the key min_amount with the value 10.
        List<Map> totals = service.items(h -> h.add(Expression.like("code", tag + "-"))
                .setQueryColumn(Projection.count("id", "n")).setQueryColumn(Projection.sum("amount", "total"))
                .setQueryColumn(Projection.avg("amount", "mean")).setQueryColumn(Projection.max("price", "top"))
                .setQueryColumn(Projection.min("amount")).listMap());
        assertEquals(1, totals.size());
        Map t = totals.get(0);
        assertEquals(4L, ((Number) t.get("n")).longValue());
        assertEquals(60L, ((Number) t.get("total")).longValue());
        assertEquals(20.0, ((Number) t.get("mean")).doubleValue(), 0.001);
        assertEquals(4.0, ((Number) t.get("top")).doubleValue(), 0.001);
        assertEquals(10, ((Number) t.get("min_amount")).intValue());
        List<Map> oneCount = service.items(h -> h.add(Expression.like("code", tag + "-")).setQueryColumn(Projection.count("id", "n")).listMap());
        assertEquals(4L, ((Number) oneCount.get(0).get("n")).longValue());
        // A count without alias, read through list into entities, fails with this code.
        assertEquals("dbhelper.query.projection.error", error(() -> service.items(h -> h.setQueryColumn(Projection.count("id")).list())));

        // All four rows were saved under corp qc-tag, so distinct leaves a single map.
        List<Map> corps = service.items(h -> h.add(Expression.like("code", tag + "-")).setQueryColumn("corpId").setDistinct().listMap());
        assertEquals(Collections.singletonList(map("corpId", "qc-" + tag)), corps);
    }

    @Test
    public void pagesFillTheTotalFromAPageInfoOrTheRequest() {
        // PageInfo(2, 3) asks for page 2 of 3 rows. Sorted a,b,c,d, that page holds only d, and
        // listPage writes the total of 4 back into the PageInfo.
        PageInfo pageInfo = new PageInfo(2, 3);
        List<QtItem> page = service.items(h -> h.add(Expression.like("code", tag + "-")).addOrder(Order.asc("code"))
                .setPageInfo(pageInfo).listPage());
        assertEquals("d", suffixes(page));
        assertEquals(4, pageInfo.getTotalRecords());

        // Without a PageInfo, listPageMap takes page and rows from the request. Page 1 of 2 rows
        // in descending code order is d,c, and the total goes to WebUtils.getPageInfo().
        QtSession.bind("page", "1", "rows", "2");
        List<Map> maps = service.items(h -> h.add(Expression.like("code", tag + "-")).addOrder(Order.desc("code")).listPageMap());
        assertEquals(Arrays.asList(tag + "-d", tag + "-c"), maps.stream().map(m -> m.get("code")).collect(Collectors.toList()));
        assertEquals(4, WebUtils.getPageInfo().getTotalRecords());

        // A request without page parameters gives listPage nothing to page by.
        QtSession.bind();
        assertEquals("sys.dbhelper.pageInfo.null", error(() -> service.items(h -> h.listPage())));
        // setPageInfo rejects rows of 0 and page 0 with different codes.
        assertEquals("sys.dbhelper.setMaxResult.error", error(() -> service.items(h -> h.setPageInfo(new PageInfo(1, 0)))));
        assertEquals("sys.dbhelper.setFirstResult.error", error(() -> service.items(h -> h.setPageInfo(new PageInfo(0, 5)))));
    }

    @Test
    public void scopeAndTenantConditionsFollowTheSessionUser() {
        String t = UUID.randomUUID().toString().substring(0, 8);
        // Four rows under fresh tag t, all in corp c1. Row 1 comes from u1 in o1, row 2 from u2 in
        // o2, row 3 from u3 in o1, and row 4 from u3 after the tenant is switched to tn-t.
        MockHttpServletRequest request = QtSession.bind();
        QtSession.login("u1-" + t, "c1-" + t, "o1-" + t);
        service.save(new QtItem(t + "-1", "one", 1, 1, null, null));
        QtSession.login("u2-" + t, "c1-" + t, "o2-" + t);
        service.save(new QtItem(t + "-2", "two", 2, 2, null, null));
        QtSession.login("u3-" + t, "c1-" + t, "o1-" + t);
        service.save(new QtItem(t + "-3", "three", 3, 3, null, null));
        WebUtils.updateLoginUserTenantId("tn-" + t, 1);
        service.save(new QtItem(t + "-4", "four", 4, 4, null, null));
        WebUtils.updateLoginUserTenantId("1001", 1);

        // rebind reuses the session, and login then makes u1 of c1/o1 the current user.
        QtSession.rebind(request);
        QtSession.login("u1-" + t, "c1-" + t, "o1-" + t);
        Function<DBHelper<QtItem>, List<String>> names = h -> h.add(Expression.like("code", t)).addOrder(Order.asc("code")).list()
                .stream().map(QtItem::getName).collect(Collectors.toList());
        // By default the tenant condition alone applies. four, saved under tn-t, is left out,
        // while all three users' rows show.
        assertEquals(Arrays.asList("one", "two", "three"), service.items(names));
        // The creator, org and corp scopes narrow by u1's own rows (one), org o1 (one, three) and
        // corp c1 (one, two, three).
        assertEquals(Collections.singletonList("one"), service.items(h -> names.apply(h.setQueryCurrentMan())));
        assertEquals(Arrays.asList("one", "three"), service.items(h -> names.apply(h.setQueryCurrentOrg())));
        assertEquals(Arrays.asList("one", "two", "three"), service.items(h -> names.apply(h.setQueryCurrentCorp())));
        // Without the tenant condition four shows too; once u1 switches to tn-t, the default query
        // finds only four.
        assertEquals(Arrays.asList("one", "two", "three", "four"), service.items(h -> names.apply(h.setNoQueryCurrentTenant())));
        WebUtils.updateLoginUserTenantId("tn-" + t, 1);
        assertEquals(Collections.singletonList("four"), service.items(names));
    }

    @Test
    public void updateAndDeleteStampNonMasterRowsAndVersionMasterData() throws Exception {
        String t = UUID.randomUUID().toString().substring(0, 8);
        QtSession.bind();
        QtSession.login("uu-" + t, "cu-" + t, "ou-" + t);
        service.save(new QtItem(t + "-x", "x", 1, 1, null, null), new QtItem(t + "-y", "y", 2, 2, null, null));
        QtMaster master = new QtMaster(t + "-m", "old");
        service.saveMasters(master);
        QtSession.login("editor-" + t, "cu-" + t, "ou-" + t);
        // Set one second back, so the modiTime comparison is not upset by timestamp precision.
        Date before = new Date(System.currentTimeMillis() - 1000);

        // A plain item is updated in place: the new price, the editor as modiUser and a fresh
        // modiTime, with version 1 afterwards.
        assertEquals(Integer.valueOf(1), service.items(h -> h.add(Expression.eq("code", t + "-x")).setUpdateColumn("price", 9.5).update()));
        QtItem x = service.items(h -> h.add(Expression.eq("code", t + "-x")).list()).get(0);
        assertEquals(9.5, x.getPrice(), 0.001);
        assertEquals("editor-" + t, x.getModiUser());
        assertTrue(x.getModiTime().after(before));
        assertEquals(Integer.valueOf(1), x.getVersion());
        // update with no setUpdateColumn fails with this code.
        assertEquals("sys.dbhelper.updateColumns.isEmpty", error(() -> service.items(h -> h.update())));

        // For master data, the current row keeps the id and becomes version 2 with name new. The
        // old content stays as a history row. Ordered by version, history gives old with isNew 0,
        // then new with isNew 1.
        assertEquals(Integer.valueOf(1), service.masters(h -> h.add(Expression.eq("code", t + "-m")).setUpdateColumn("name", "new").update()));
        List<QtMaster> current = service.masters(h -> h.add(Expression.eq("code", t + "-m")).list());
        assertEquals(1, current.size());
        assertEquals("new", current.get(0).getName());
        assertEquals(Integer.valueOf(2), current.get(0).getVersion());
        assertEquals(master.getId(), current.get(0).getId());
        assertEquals("editor-" + t, current.get(0).getModiUser());
        List<QtMaster> history = service.masters(h -> h.add(Expression.eq("code", t + "-m")).setQueryHistory().addOrder(Order.asc("version")).list());
        assertEquals(2, history.size());
        assertEquals("old", history.get(0).getName());
        assertEquals(Integer.valueOf(0), history.get(0).getIsNew());
        assertEquals(Integer.valueOf(1), history.get(1).getIsNew());

        // Deleting an item removes it, since even setQueryHistory finds nothing. Deleting the
        // master leaves no current row but keeps both versions.
        assertEquals(Integer.valueOf(1), service.items(h -> h.add(Expression.eq("code", t + "-y")).delete()));
        assertEquals(0, service.items(h -> h.add(Expression.eq("code", t + "-y")).setQueryHistory().list()).size());
        assertEquals(Integer.valueOf(1), service.masters(h -> h.add(Expression.eq("code", t + "-m")).delete()));
        assertEquals(0, service.masters(h -> h.add(Expression.eq("code", t + "-m")).list()).size());
        // Both remaining master rows are marked isNew 0.
        List<QtMaster> deleted = service.masters(h -> h.add(Expression.eq("code", t + "-m")).setQueryHistory().list());
        assertEquals(2, deleted.size());
        assertTrue(deleted.stream().allMatch(m -> m.getIsNew() == 0));
    }

    static ConditionParam param(String dataType, String condition, String attrCode) {
        ConditionParam p = new ConditionParam();
        p.setDataType(dataType);
        p.setCondition(condition);
        p.setAttrCode(attrCode);
        return p;
    }

    /** resolveDto over this run's rows (code like tag) with one more condition. */
    static String resolve(ConditionParam p, Map values) {
        QueryDto dto = new QueryDto();
        dto.setConditionParams(Arrays.asList(param("STRING", "like", "code"), p));
        // The caller's values are copied before code is added, so the map passed in is left as it
        // was.
        Map data = new HashMap(values);
        data.put("code", tag + "-");
        return service.resolveDto(data, dto).stream().map(m -> ((String) m.get("code")).substring(tag.length() + 1))
                .sorted().collect(Collectors.joining(","));
    }

    /**
     * Takes alternating keys and values; an odd count throws on pairs[i + 1].
     */
    static Map map(Object... pairs) {
        Map m = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    @Test
    public void resolveDtoTurnsTheFormIntoConditions() {
        // DATE min and max include both ends, so 2020-01-01 and 2020-06-15 give a and b; c has no
        // birthday.
        assertEquals("a,b", resolve(param("DATE", null, "birthday"), map("birthday", map("min", "2020-01-01", "max", "2020-06-15"))));
        // With only min, dates on or after 2020-03-01 match: b in 2020-06-15 and d in 2021-03-03.
        assertEquals("b,d", resolve(param("DATETIME", null, "birthday"), map("birthday", map("min", "2020-03-01"))));
        assertEquals("a,c", resolve(param("SELECT", "in", "name"), map("name", Arrays.asList("Apple", "Cherry"))));
        // A missing value drops the condition and all four rows return; the same holds for the
        // like, plain and in forms below.
        assertEquals("a,b,c,d", resolve(param("SELECT", "in", "name"), map()));
        // STRING like matches anywhere in the value: nan lies inside banana.
        assertEquals("b", resolve(param("STRING", "like", "name"), map("name", "nan")));
        assertEquals("a,b,c,d", resolve(param("STRING", "like", "name"), map()));
        // Without a condition, a STRING value is compared for equality.
        assertEquals("c", resolve(param("STRING", null, "name"), map("name", "Cherry")));
        assertEquals("a,b,c,d", resolve(param("STRING", null, "name"), map()));
        ConditionParam required = param("STRING", null, "name");
        required.setRequired(true);
        // required with no value matches no row at all, instead of dropping the condition.
        assertEquals("", resolve(required, map()));
        ConditionParam searchNull = param("STRING", null, "name");
        searchNull.setSearchNull(true);
        // searchNull with no value asks for null, and d is the one row without a name.
        assertEquals("d", resolve(searchNull, map()));
        // Numbers may come as strings: from 15 to 30 gives b at 20 and c at 30.
        assertEquals("b,c", resolve(param("INTEGER", "between", "amount"), map("amount", map("min", "15", "max", 30))));
        assertEquals("a,b", resolve(param("INTEGER", "in", "amount"), map("amount", Arrays.asList(10, 20))));
        assertEquals("a,b,c,d", resolve(param("INTEGER", "in", "amount"), map()));
        assertEquals("c", resolve(param("INTEGER", null, "amount"), map("amount", "30")));
        // DOUBLE between 2 and 5 gives b at 2.5 and d at 4.0; c has no price.
        assertEquals("b,d", resolve(param("DOUBLE", "between", "price"), map("price", map("min", 2, "max", "5"))));
        assertEquals("a,d", resolve(param("DOUBLE", "in", "price"), map("price", Arrays.asList(1.5, 4.0))));
        assertEquals("a,b,c,d", resolve(param("DOUBLE", "in", "price"), map()));
        assertEquals("b", resolve(param("DOUBLE", null, "price"), map("price", 2.5)));
    }

    @Test
    public void resolveDtoSortsPagesFiltersAndSelectsColumns() {
        // The request asks for page 2 of 3 rows. The user is the owner of all four rows, so
        // queryCurrentMan keeps them.
        QtSession.bind("page", "2", "rows", "3");
        QtSession.login("qu-" + tag, "qc-" + tag, "qo-" + tag);
        QueryDto dto = new QueryDto();
        dto.setConditionParams(Collections.singletonList(param("STRING", "like", "code")));
        dto.setQueryColumn("code, amount");
        dto.setFilterType("queryCurrentMan");
        dto.setSmartSort(true);
        // With smartSort, _descColumn orders by code descending: d,c,b fill page 1 and a alone is
        // on page 2, carrying only code and amount.
        Map data = map("code", tag + "-", "_descColumn", Collections.singletonList("code"));
        dto.setPage(true);
        List<Map> page = service.resolveDto(data, dto);
        assertEquals(Collections.singletonList(map("code", tag + "-a", "amount", 10)), page);
        assertEquals(4, WebUtils.getPageInfo().getTotalRecords());

        QueryDto sorted = new QueryDto();
        sorted.setConditionParams(Collections.singletonList(param("STRING", "like", "code")));
        SortInfo sortInfo = new SortInfo();
        sortInfo.setOrderType("asc");
        // The default sort by limitVal ascending gives d at 1, a at 5, b at 20 and c at 40.
        sortInfo.setDefaultOrderCol("limitVal");
        sorted.setSortInfo(sortInfo);
        assertEquals(Arrays.asList(tag + "-d", tag + "-a", tag + "-b", tag + "-c"),
                service.resolveDto(map("code", tag + "-"), sorted).stream().map(m -> m.get("code")).collect(Collectors.toList()));
        sorted.setSmartSort(true);
        // With smartSort, the _ascColumn list replaces the default order. Price comes first: c
        // without price leads, then a at 1.5, b at 2.5 and d at 4.0.
        List<Object> smart = service.resolveDto(map("code", tag + "-", "_ascColumn", Arrays.asList("price", "code")), sorted)
                .stream().map(m -> m.get("code")).collect(Collectors.toList());
        assertEquals(Arrays.asList(tag + "-c", tag + "-a", tag + "-b", tag + "-d"), smart);

        // Another user of the same corp and org finds none of the rows under queryCurrentMan, but
        // all four under queryCurrentOrg.
        QtSession.login("other-" + tag, "qc-" + tag, "qo-" + tag);
        dto.setPage(false);
        assertEquals(0, service.resolveDto(data, dto).size());
        dto.setFilterType("queryCurrentOrg");
        assertEquals(4, service.resolveDto(data, dto).size());
    }
}

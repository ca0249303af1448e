/*
 * Service for CrudItem that passes calls through to CrudItemRepository's finder, async save and
 * SQL queries. It adds one method that saves an item and then a master in sequence and may then
 * throw. The master save goes through the separately injected CrudMasterService rather than
 * through this service's inherited save.
 */
package cn.nornerio.crudtest.service;

import cn.nornerio.core.service.BaseServiceImpl;
import cn.nornerio.crudtest.entity.CrudItem;
import cn.nornerio.crudtest.entity.CrudMaster;
import cn.nornerio.crudtest.repository.CrudItemRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CrudItemService extends BaseServiceImpl<CrudItem> {

    @Autowired
    private CrudMasterService masterService;

    @Autowired
    private CrudItemRepository repository;

    public List<CrudItem> findAll() {
        return repository.findAll();
    }

    public void saveAsFuture(CrudItem... items) {
        // The whole varargs array goes to the repository's _saveAsFuture. A call with no items
        // passes an empty array.
        repository._saveAsFuture(items);
    }

    public List<Map> listByName(String name) {
        return repository.listByName(name);
    }

    public List<Map> shout(String name) {
        return repository.shout(name);
    }

    public int rename(String from, String to) {
        return repository.rename(from, to);
    }

    /**
     * Saves the item, then the master through another service, then throws the given failure
     * when it is not null.
     */
    public void saveBothThenFail(CrudItem item, CrudMaster master, RuntimeException failure) {
        // Both saves are issued before the failure is thrown, so the exception always comes after
        // both writes.
        save(item);
        masterService.save(master);
        if (failure != null) {
            throw failure;
        }
    }
}
